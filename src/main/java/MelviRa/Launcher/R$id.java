package MelviRa.Launcher;

public final class R$id {
    public static final int AdLinearLayout=0x7f08000f;
    public static final int Button_Pay=0x7f080005;
    public static final int CheckBox_RC=0x7f080006;
    public static final int EditText_FC=0x7f08000c;
    public static final int EditText_NM=0x7f08000d;
    public static final int ImageView01=0x7f080007;
    public static final int ImageView02=0x7f080009;
    public static final int ImageView03=0x7f080008;
    public static final int ImageView04=0x7f08000a;
    public static final int RadioButton_AP=0x7f080003;
    public static final int RadioButton_CM=0x7f080001;
    public static final int RadioButton_CT=0x7f080002;
    public static final int RadioButton_YP=0x7f080004;
    public static final int RadioGroup_PayType=0x7f080000;
    public static final int TextView01=0x7f08000b;
    public static final int textView1=0x7f08000e;
}
