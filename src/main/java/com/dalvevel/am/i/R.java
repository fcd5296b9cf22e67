package com.dalvevel.am.i;

public final class R {
    public static final class anim {
        public static final int fade_out=2130968576;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=2131165184;
        public static final int ga_debug=2131165185;
        public static final int ga_reportUncaughtExceptions=2131165186;
    }
    public static final class color {
        public static final int textcolor=2131230720;
    }
    public static final class drawable {
        public static final int bg_background=2130837504;
        public static final int bg_layout=2130837505;
        public static final int bg_linerlayout=2130837506;
        public static final int ic_launcher=2130837507;
        public static final int ic_location=2130837508;
        public static final int ic_refresh=2130837509;
        public static final int ic_save=2130837510;
        public static final int ic_share=2130837511;
        public static final int indicator_input_error=2130837512;
        public static final int tut_details=2130837513;
    }
    public static final class id {
        public static final int ad=2131361793;
        public static final int addCopy=2131361803;
        public static final int address=2131361802;
        public static final int etName=2131361815;
        public static final int etOthers=2131361813;
        public static final int home=2131361810;
        public static final int innerLayout=2131361819;
        public static final int layout=2131361792;
        public static final int locCopy=2131361799;
        public static final int location=2131361798;
        public static final int location_reference=2131361797;
        public static final int office=2131361811;
        public static final int others=2131361812;
        public static final int progressBar=2131361794;
        public static final int rdLocation=2131361809;
        public static final int refresh=2131361821;
        public static final int refreshButton=2131361804;
        public static final int rlAddress=2131361800;
        public static final int rlLocation=2131361795;
        public static final int save=2131361805;
        public static final int saveAddress=2131361806;
        public static final int share=2131361817;
        public static final int shareURL=2131361796;
        public static final int shareView=2131361820;
        public static final int showTutorial=2131361807;
        public static final int tutorialOverlay=2131361808;
        public static final int tv=2131361801;
        public static final int tvNameCntr=2131361816;
        public static final int tvcounter=2131361814;
        public static final int widget_textview=2131361818;
    }
    public static final class layout {
        public static final int activity_details=2130903040;
        public static final int dialog_location=2130903041;
        public static final int dialog_location_send=2130903042;
        public static final int widget_wai=2130903043;
    }
    public static final class string {
        public static final int address=2131099669;
        public static final int app_name=2131099649;
        public static final int checkboxtext=2131099688;
        public static final int copyAddress=2131099671;
        public static final int copyLocation=2131099672;
        public static final int copyWeather=2131099673;
        public static final int d100=2131099661;
        public static final int d1000=2131099664;
        public static final int d250=2131099662;
        public static final int d50=2131099660;
        public static final int d500=2131099663;
        public static final int decimal=2131099675;
        public static final int decimalHint=2131099677;
        public static final int degrees=2131099674;
        public static final int degreesHint=2131099676;
        public static final int distance=2131099659;
        public static final int duration=2131099652;
        public static final int ga_trackingId=2131099648;
        public static final int help=2131099667;
        public static final int hint=2131099668;
        public static final int home=2131099683;
        public static final int latitude=2131099678;
        public static final int location=2131099670;
        public static final int longitude=2131099679;
        public static final int name=2131099686;
        public static final int office=2131099684;
        public static final int or=2131099665;
        public static final int others=2131099685;
        public static final int pending=2131099651;
        public static final int rateme=2131099689;
        public static final int refresh=2131099650;
        public static final int search=2131099682;
        public static final int select=2131099687;
        public static final int t05=2131099654;
        public static final int t15=2131099655;
        public static final int t30=2131099656;
        public static final int t45=2131099657;
        public static final int t60=2131099658;
        public static final int warning=2131099666;
        public static final int weather=2131099680;
        public static final int weatherCredit=2131099681;
        public static final int zero=2131099653;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296256;
        public static final int AppTheme=2131296257;
    }
    public static final class xml {
        public static final int location_widget=2131034112;
    }
}
