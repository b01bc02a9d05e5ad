package MelviRa.Launcher;

public final class R$anim {
    public static final int umeng_share_popup_enter=0x7f040000;
    public static final int umeng_share_popup_exit=0x7f040001;
}
