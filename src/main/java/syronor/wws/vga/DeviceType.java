package syronor.wws.vga;

/**
 * デバイス形状種別.
 */
public enum DeviceType
{
    /** 一般端末 */
    DEVICE_DEFAULT,

    /** nVIDIA Shield */
    DEVICE_NVIDIA_SHIELD
}
