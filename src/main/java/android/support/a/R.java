package android.support.a;

public final class R {
    public static final class attr {
		/**
		 * 透明系数
		 */
		public static final int alpha = 2130903079;

        public static final int font = 2130903162;

        public static final int fontProviderAuthority = 2130903164;
        public static final int fontProviderCerts = 2130903165;
        public static final int fontProviderFetchStrategy = 2130903166;
        public static final int fontProviderFetchTimeout = 2130903167;
        public static final int fontProviderPackage = 2130903168;
        public static final int fontProviderQuery = 2130903169;

        public static final int fontStyle = 2130903170;
        public static final int fontVariationSettings = 2130903171;
        public static final int fontWeight = 2130903172;
        public static final int ttcIndex = 2130903356;

    }

    public static final class styleable {
		public static final int[] GradientColorItem = new int[] {
			16843173, 16844052
		};
		public static final int[] GradientColor = new int[] {
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
			16844048, 16844049, 16844050, 16844051
		};
		public static final int[] FontFamilyFont = new int[] {
			16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle,
			R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex
		};
		public static final int FontFamilyFont_ttcIndex = 0x00000009;
		public static final int FontFamilyFont_fontWeight = 0x00000008;
		public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
		public static final int FontFamilyFont_fontStyle = 0x00000006;
		public static final int FontFamilyFont_font = 0x00000005;
		public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
		public static final int FontFamilyFont_android_fontWeight = 0x00000001;
		public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
		public static final int FontFamilyFont_android_fontStyle = 0x00000002;
		public static final int FontFamilyFont_android_font = 0x00000000;
		public static final int[] FontFamily = new int[] {
			R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy,
			R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery
		};
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;


        public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_type = 2;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_startX = 8;

		public static final int[] ColorStateListItem = new int[] {
		    //透明系数Id
			16843173, 16843551, R.attr.alpha
		};

    }
	/**
	 * id
	 */
	public static final class id {
		 public static final int tag_transition_group = 2131230957;
		 public static final int tag_unhandled_key_event_manager = 2131230958;
		 public static final int tag_unhandled_key_listeners = 2131230959;
		 public static final int action_container = 2131230734;
		 public static final int action_divider = 2131230736;
		 public static final int action_image = 2131230737;
		 public static final int action_text = 2131230743;
		 public static final int actions = 2131230744;
		 public static final int async = 2131230750;
		 public static final int blocking = 2131230754;
		 public static final int chronometer = 2131230786;
		 public static final int forever = 2131230833;
		 public static final int icon = 2131230839;
		 public static final int icon_group = 2131230840;
		 public static final int info = 2131230844;
		 public static final int italic = 2131230850;
		 public static final int line1 = 2131230862;
		 public static final int line3 = 2131230863;
		 public static final int normal = 2131230879;
		 public static final int notification_background = 2131230880;
		 public static final int notification_main_column = 2131230881;
		 public static final int notification_main_column_container = 2131230882;
		 public static final int right_icon = 2131230918;
		 public static final int right_side = 2131230919;
		 public static final int text = 2131230960;
		 public static final int text2 = 2131230961;
		 public static final int time = 2131230964;
		 public static final int title = 2131230965;
	}
}
