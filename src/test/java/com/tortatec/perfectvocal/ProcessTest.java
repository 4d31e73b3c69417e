package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the native pitch corrector the way PitchCorrectTask does: frames of 2^11 samples at 8
 * hops a frame, blocks of N samples behind O carried samples, and a short tail block at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {
	private static final int SR = 44100, W = 256, O = 1792, N = 4096;
	private static final int LEN = 12 * N + 3000; // twelve full blocks and a tail of 11 hops

	@Before
	public void setUp() {
		Process.InitialSetup();
		Process.SetOverlap(3);
		Process.SetPower(11);
		Process.SetCorrectionRate(0);
		// The native settings outlive a test: start each from correction and both shifts off.
		Process.SetPitchCorrection(0);
		Process.SetPitchShift(0);
		Process.SetFormantShift(0);
	}

	/** PitchCorrectTask's calling pattern; returns every block the task would write. */
	private static short[] run(short[] in) {
		Process.Setup();
		short[] block = new short[N], buf = new short[N + O];
		short[] out = new short[(in.length + N - 1) / N * N];
		short hops = (short) (N / W - 7);
		for (int pos = 0; pos < in.length; pos += N) {
			int readN = Math.min(N, in.length - pos);
			System.arraycopy(in, pos, block, 0, readN);
			if (readN != N) {
				for (int k = O; k < N + O; k++)
					buf[k] = k - O < readN ? block[k - O] : 0;
				Process.PitchCorrection(buf, (short) (readN / W));
				for (int k = 0; k < N; k++)
					block[k] = k < readN ? buf[k] : 0;
			} else {
				System.arraycopy(block, 0, buf, O, N);
				Process.PitchCorrection(buf, hops);
				System.arraycopy(buf, 0, block, 0, N);
				System.arraycopy(buf, N, buf, 0, O);
				hops = (short) (N / W);
			}
			System.arraycopy(block, 0, out, pos, N);
		}
		return out;
	}

	private static short[] tone(double f) {
		short[] s = new short[LEN];
		for (int i = 0; i < LEN; i++)
			s[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * f * i / SR));
		return s;
	}

	/** Harmonics of f0 under a resonance at fc, like a sung vowel. */
	private static short[] voice(double f0, double fc) {
		short[] s = new short[LEN];
		for (int i = 0; i < LEN; i++) {
			double v = 0;
			for (int h = 1; h * f0 < 8000; h++)
				v += Math.sin(2 * Math.PI * h * f0 * i / SR + h) / (1 + Math.pow((h * f0 - fc) / 300, 2));
			s[i] = (short) Math.round(3000 * v);
		}
		return s;
	}

	/** Frequency from interpolated rising zero crossings in the middle of the output. */
	private static double frequency(short[] s) {
		double first = -1, last = 0;
		int count = 0;
		for (int i = 20000; i < 44000; i++)
			if (s[i - 1] < 0 && s[i] >= 0) {
				double t = i - 1 + (double) -s[i - 1] / (s[i] - s[i - 1]);
				if (first < 0)
					first = t;
				else {
					last = t;
					count++;
				}
			}
		return count * SR / (last - first);
	}

	/** Fundamental from the best autocorrelation lag between 100 and 300 samples. */
	private static double fundamental(short[] s) {
		int best = 0;
		double bestR = -1;
		for (int lag = 100; lag <= 300; lag++) {
			double r = 0, e = 0;
			for (int i = 20000; i < 28000; i++) {
				r += s[i] * (double) s[i + lag];
				e += s[i + lag] * (double) s[i + lag];
			}
			if (r / Math.sqrt(e) > bestR) {
				bestR = r / Math.sqrt(e);
				best = lag;
			}
		}
		return (double) SR / best;
	}

	/** The harmonic of f0 with the most energy: where the spectral envelope peaks. */
	private static double strongestHarmonic(short[] s, double f0) {
		double bestF = 0, best = 0;
		for (int h = 1; h * f0 < 5000; h++) {
			double re = 0, im = 0;
			for (int i = 0; i < 8192; i++) {
				double w = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / 8192);
				re += w * s[20000 + i] * Math.cos(2 * Math.PI * h * f0 * i / SR);
				im += w * s[20000 + i] * Math.sin(2 * Math.PI * h * f0 * i / SR);
			}
			if (Math.hypot(re, im) > best) {
				best = Math.hypot(re, im);
				bestF = h * f0;
			}
		}
		return bestF;
	}

	@Test
	public void correctionSnapsToChromaticAndCMajorNotes() {
		Process.SetPitchCorrection(1);
		Process.SetKeyNote(0);
		Process.SetKeyType(0);
		assertEquals(466.16, frequency(run(tone(455))), 1.5); // A#4
		Process.SetKeyType(1);
		assertEquals(440.0, frequency(run(tone(455))), 1.5); // A4, as C major has no A#
	}

	@Test
	public void pitchShiftMovesByItsSemitones() {
		Process.SetPitchCorrection(0);
		Process.SetPitchShift(1);
		Process.SetPitchShiftAmount(17); // +2 semitones
		assertEquals(493.88, frequency(run(tone(440))), 1.5);
	}

	@Test
	public void formantShiftMovesEnvelopeAndKeepsFundamental() {
		short[] in = voice(220, 1000);
		assertEquals(1100.0, strongestHarmonic(in, 220), 1);
		Process.SetFormantShift(1);
		Process.SetFormantShiftAmount(24); // envelope up 12 semitones
		short[] up = run(in);
		assertEquals(220.0, fundamental(up), 2);
		assertTrue(strongestHarmonic(up, 220) >= 1540);
		Process.SetFormantShiftAmount(0); // envelope down 12 semitones
		short[] down = run(in);
		assertEquals(220.0, fundamental(down), 2);
		assertTrue(strongestHarmonic(down, 220) <= 660);
	}

	@Test
	public void silenceStaysSilentAndOutputMatchesInputInTime() {
		Process.SetPitchCorrection(1);
		Process.SetPitchShift(1);
		Process.SetPitchShiftAmount(20);
		Process.SetFormantShift(1);
		Process.SetFormantShiftAmount(18);
		short[] out = run(new short[LEN]);
		for (short s : out)
			assertEquals(0, s);
		// with every effect off the output is the input, O samples late, up to the input's end
		Process.SetPitchCorrection(0);
		Process.SetPitchShift(0);
		Process.SetFormantShift(0);
		short[] in = voice(180, 700);
		out = run(in);
		for (int t = 0; t < LEN; t++)
			assertEquals(t < O ? 0 : in[t - O], out[t], 1);
	}
}
