package com.alex.alexswitch;

public final class R {
    public static final class attr {
        public static final int animationTime = 2130968622;
        public static final int buttonColor = 2130968689;
        public static final int closeColor = 2130968738;
        public static final int isOpen = 2130968981;
        public static final int openColor = 2130969165;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820581;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] ISwitch = {com.alex.alexswitch.R.attr.animationTime, com.alex.alexswitch.R.attr.buttonColor, com.alex.alexswitch.R.attr.closeColor, com.alex.alexswitch.R.attr.isOpen, com.alex.alexswitch.R.attr.openColor};
        public static final int ISwitch_animationTime = 0;
        public static final int ISwitch_buttonColor = 1;
        public static final int ISwitch_closeColor = 2;
        public static final int ISwitch_isOpen = 3;
        public static final int ISwitch_openColor = 4;

        private styleable() {
        }
    }

    private R() {
    }
}
