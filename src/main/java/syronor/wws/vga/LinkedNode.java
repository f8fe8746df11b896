package syronor.wws.vga;

/**
 * Node with links in both directions; next and prev start null until a caller wires them.
 */
final class LinkedNode {
    final AppMain app;
    int rank;
    int priority;
    int size;
    int offset;
    int length;
    LinkedNode next;
    LinkedNode prev;

    private LinkedNode(AppMain appMain) {
        app = appMain;
    }

    // Accessor constructor used by callers outside this class; the byte argument is ignored.
    LinkedNode(AppMain appMain, byte unused) {
        this(appMain);
    }
}
