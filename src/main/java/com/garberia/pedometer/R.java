package com.garberia.pedometer;

public final class R {
    public static final class array {
        public static final int distanceSelect=0x7f060006;
        public static final int distanceSelect_value=0x7f060007;
        public static final int energySelect=0x7f060008;
        public static final int energySelect_value=0x7f060009;
        public static final int screenSelect=0x7f060002;
        public static final int screenSelect_value=0x7f060003;
        public static final int sensorSelect=0x7f060000;
        public static final int sensorSelect_value=0x7f060001;
        public static final int timeSelect=0x7f060004;
        public static final int timeSelect_value=0x7f060005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int about_clicked=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int cover=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int shape=0x7f020005;
    }
    public static final class id {
        public static final int EditText01=0x7f08001d;
        public static final int IbtnAbout=0x7f080001;
        public static final int IbtnEnter=0x7f080000;
        public static final int admogo_layout=0x7f080010;
        public static final int btnClear=0x7f08000f;
        public static final int btnHStart=0x7f08000d;
        public static final int btnReset=0x7f08001c;
        public static final int btnSetting=0x7f08000e;
        public static final int btnStart=0x7f08001b;
        public static final int openandsmail=0x7f080011;
        public static final int trInverse=0x7f080019;
        public static final int tvDistance=0x7f080016;
        public static final int tvEnergyCons=0x7f080017;
        public static final int tvFatCons=0x7f080018;
        public static final int tvHis_AvgDistance=0x7f08000a;
        public static final int tvHis_AvgEnergCons=0x7f08000b;
        public static final int tvHis_AvgFatCons=0x7f08000c;
        public static final int tvHis_AvgStep=0x7f080009;
        public static final int tvHis_AvgTime=0x7f080008;
        public static final int tvHis_Count=0x7f080002;
        public static final int tvHis_Distance=0x7f080005;
        public static final int tvHis_EnergyCons=0x7f080006;
        public static final int tvHis_FatCons=0x7f080007;
        public static final int tvHis_Step=0x7f080004;
        public static final int tvHis_Time=0x7f080003;
        public static final int tvInverse=0x7f08001a;
        public static final int tvPace=0x7f080013;
        public static final int tvSpeed=0x7f080014;
        public static final int tvStep=0x7f080012;
        public static final int tvTime=0x7f080015;
        public static final int wbabout=0x7f08001e;
    }
    public static final class layout {
        public static final int first=0x7f030000;
        public static final int history=0x7f030001;
        public static final int main=0x7f030002;
        public static final int setting=0x7f030003;
        public static final int webabout=0x7f030004;
    }
    public static final class raw {
        public static final int alarm=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class xml {
        public static final int setting_pref=0x7f040000;
    }
}
