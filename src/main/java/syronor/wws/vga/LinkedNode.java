/*
 * Doubly linked node, through next and prev, carrying five ints and its app.
 */
package syronor.wws.vga;

final class LinkedNode {
    final AppMain app;
    int rank;
    int priority;
    int size;
    int offset;
    int length;
    LinkedNode next;
    LinkedNode prev;

    LinkedNode(AppMain appMain) {
        app = appMain;
    }
}
