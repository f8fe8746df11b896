package syronor.wws.vga;

/**
 * 言語種別.
 */
public enum Language
{
    /** 英語 */
    ENGLISH,

    /** 日本語 */
    JAPANESE
}
