package MelviRa.Launcher;

public final class R$style {
    public static final int InfoPopAnimation=0x7f070001;
    public static final int Theme_IOSched=0x7f070002;
    public static final int Theme_billing_dialog=0x7f070000;
    public static final int umeng_share_update_bottom_btn_style=0x7f070003;
}
