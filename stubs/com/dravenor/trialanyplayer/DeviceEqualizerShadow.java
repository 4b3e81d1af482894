/*
 * Stands for the phone's equalizer effect. Robolectric's own reports no presets, a [0, 0] level
 * range and centre frequency 0, and cannot read a band level before it is set; this is a plain
 * five-band device with a few named presets. Robolectric's parameter store does the rest.
 * Listed in src/test/resources/robolectric.properties.
 */
package com.dravenor.trialanyplayer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {

	private static final short[] LEVEL_RANGE = { -1500, 1500 };
	// milliHertz, one per band
	private static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };
	private static final String[] PRESET_NAMES = { "Normal", "Rock", "Pop", "Jazz" };
	private static final short[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { 500, 300, -100, 300, 500 },
			{ -100, 200, 500, 100, -200 }, { 400, 200, -200, 200, 500 } };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
		switch (key.getInt(0)) {
		case Equalizer.PARAM_LEVEL_RANGE:
			return value(AudioEffect.concatArrays(AudioEffect.shortToByteArray(LEVEL_RANGE[0]),
					AudioEffect.shortToByteArray(LEVEL_RANGE[1])));
		case Equalizer.PARAM_BAND_LEVEL:
			return value(AudioEffect.shortToByteArray((short) 0));
		case Equalizer.PARAM_CENTER_FREQ:
			return value(AudioEffect.intToByteArray(CENTER_FREQS[key.getInt(4)]));
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return value(AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
		case Equalizer.PARAM_GET_PRESET_NAME:
			// The constructor reads every name into one buffer, so each ends with a NUL as on a phone.
			return value((PRESET_NAMES[key.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1));
		default:
			return super.getDefaultParameter(parameter);
		}
	}

	// Choosing a preset sets its band levels, which getBandLevel then reads back.
	@Implementation
	@Override
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
			short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
			for (int band = 0; band < levels.length; band++) {
				byte[] bandKey = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
						AudioEffect.intToByteArray(band));
				super.native_setParameter(bandKey.length, bandKey, 2, AudioEffect.shortToByteArray(levels[band]));
			}
		}
		return super.native_setParameter(psize, param, vsize, value);
	}

	private static Optional<ByteBuffer> value(byte[] bytes) {
		return Optional.of(ByteBuffer.wrap(bytes));
	}
}
