package com.tortara.red.console;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static int redconsole_file_paths = 0x7f160007;

    }
}
