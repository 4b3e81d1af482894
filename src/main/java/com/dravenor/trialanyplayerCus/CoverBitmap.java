/*
 * Holds three style codes, 0 to 2, as final instance fields.
 */
package com.dravenor.trialanyplayerCus;

public final class CoverBitmap {

    public final int STYLE_OVERLAPPING_BOX = 0;

    public final int STYLE_INFO_BELOW = 1;

    public final int STYLE_NO_INFO = 2;

}
