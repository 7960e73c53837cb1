package com.syneto.pbkuikit;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int pbkBackground = 0x7f040353;
        public static int pbkButtonType = 0x7f040354;
        public static int pbkColor = 0x7f040355;
        public static int pbkTextType = 0x7f040356;
    }

    public static final class id {
        private id() {}

        public static int pbkAccent = 0x7f09032e;
        public static int pbkCancel = 0x7f09032f;
        public static int pbkFail = 0x7f090330;
        public static int pbkPrimary = 0x7f090331;
        public static int pbkSecondary = 0x7f090332;
        public static int pbkSkip = 0x7f090333;
        public static int pbkStyleColorOnly = 0x7f090334;
        public static int pbkStyleDefault = 0x7f090335;
        public static int pbkStyleFull = 0x7f090336;
        public static int pbkSuccess = 0x7f090337;
        public static int pbkTertiary = 0x7f090338;
        public static int pbkWarning = 0x7f090339;
    }

    public static final class raw {
        private raw() {}

        public static int darcula = 0x7f110000;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] PBKButton = {
            0x7f040354, 0x7f040355
        };
        public static int PBKButton_pbkButtonType = 0;
        public static int PBKButton_pbkColor = 1;

        public static int[] PBKCheckbox = {
            0x7f040355, 0x7f040356
        };
        public static int PBKCheckbox_pbkColor = 0;
        public static int PBKCheckbox_pbkTextType = 1;

        public static int[] PBKConstraintLayout = {
            0x7f040353
        };
        public static int PBKConstraintLayout_pbkBackground = 0;

        public static int[] PBKCoordinatorLayout = {
            0x7f040353
        };
        public static int PBKCoordinatorLayout_pbkBackground = 0;

        public static int[] PBKEditText = {
            0x7f040355, 0x7f040356
        };
        public static int PBKEditText_pbkColor = 0;
        public static int PBKEditText_pbkTextType = 1;

        public static int[] PBKFloatingActionButton = {
            0x7f040354, 0x7f040355
        };
        public static int PBKFloatingActionButton_pbkButtonType = 0;
        public static int PBKFloatingActionButton_pbkColor = 1;

        public static int[] PBKFrameLayout = {
            0x7f040353
        };
        public static int PBKFrameLayout_pbkBackground = 0;

        public static int[] PBKGridLayout = {
            0x7f040353
        };
        public static int PBKGridLayout_pbkBackground = 0;

        public static int[] PBKImageView = {
            0x7f040355
        };
        public static int PBKImageView_pbkColor = 0;

        public static int[] PBKLinearLayout = {
            0x7f040353
        };
        public static int PBKLinearLayout_pbkBackground = 0;

        public static int[] PBKListView = {
            0x7f040353
        };
        public static int PBKListView_pbkBackground = 0;

        public static int[] PBKProgressbar = {
            0x7f040355
        };
        public static int PBKProgressbar_pbkColor = 0;

        public static int[] PBKRadioButton = {
            0x7f040355, 0x7f040356
        };
        public static int PBKRadioButton_pbkColor = 0;
        public static int PBKRadioButton_pbkTextType = 1;

        public static int[] PBKRelativeLayout = {
            0x7f040353
        };
        public static int PBKRelativeLayout_pbkBackground = 0;

        public static int[] PBKScrollView = {
            0x7f040353
        };
        public static int PBKScrollView_pbkBackground = 0;

        public static int[] PBKTextInputEditText = {
            0x7f040355, 0x7f040356
        };
        public static int PBKTextInputEditText_pbkColor = 0;
        public static int PBKTextInputEditText_pbkTextType = 1;

        public static int[] PBKTextInputLayout = {
            0x7f040355, 0x7f040356
        };
        public static int PBKTextInputLayout_pbkColor = 0;
        public static int PBKTextInputLayout_pbkTextType = 1;

        public static int[] PBKTextView = {
            0x7f040355, 0x7f040356
        };
        public static int PBKTextView_pbkColor = 0;
        public static int PBKTextView_pbkTextType = 1;

        public static int[] PBKView = {
            0x7f040353, 0x7f040355, 0x7f040356
        };
        public static int PBKView_pbkBackground = 0;
        public static int PBKView_pbkColor = 1;
        public static int PBKView_pbkTextType = 2;

        public static int[] PBKViewPager = {
            0x7f040353
        };
        public static int PBKViewPager_pbkBackground = 0;
    }
}
