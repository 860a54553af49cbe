package com.telteren.android.tvapi.common.vo;

/**
 * Stand-in for the MStar TV SDK's input source type (package renamed com.telteren). The board's
 * inputs are numbered 0..44 as TvCommonManager numbers them; the players name 0 VGA, 1 ATV, 2 CVBS,
 * 23 HDMI and 34 storage, and 44 stands for none.
 */
public class TvOsType {
    public enum EnumInputSource {
        E_INPUT_SOURCE_VGA(0), E_INPUT_SOURCE_ATV(1), E_INPUT_SOURCE_CVBS(2), E_INPUT_SOURCE_HDMI(23),
        E_INPUT_SOURCE_STORAGE(34), E_INPUT_SOURCE_NONE(44);

        private final int value;

        EnumInputSource(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The named input of this number, else NONE. */
        public static EnumInputSource of(int value) {
            for (EnumInputSource source : values()) {
                if (source.value == value) {
                    return source;
                }
            }
            return E_INPUT_SOURCE_NONE;
        }
    }
}
