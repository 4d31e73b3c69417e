/*
 * Native library "pitchcorrect" for Process: pitch correction, pitch shift and formant shift.
 *
 * A phase vocoder on frames of 2^power samples at a hop of 2^(power-overlap) samples, with a YIN
 * pitch detector for the correction and a cepstral spectral envelope for the formants: the
 * harmonics move by the pitch ratio while the envelope stays, or moves by the formant ratio.
 *
 * Buffer layout (PitchCorrectTask, PitchCorrectLoopTask): buffer[0..O) carries the previous
 * block's last O input samples (O = frame - hop), the new samples follow. Frame f covers
 * buffer[f*hop .. f*hop+frame) and, once overlap-added, completes output buffer[f*hop .. +hop),
 * written in place. So output buffer[p] is the processed input buffer[p]: a fixed latency of O
 * samples, with the frames' overlap tail kept here between calls. buffer[len-O..len) is left
 * alone, as the caller moves it to the front for the next call.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define MAXN 8192
#define RATE 44100.0
#define TWO_PI (2.0 * M_PI)
#define LIFTER 40
#define HOLD 4

/* YIN thresholds by tracking strictness: normal, strict, very strict */
static const double strictness[3] = { 0.20, 0.12, 0.07 };
/* scale degrees by key type: chromatic, major, natural minor */
static const char scales[3][12] = {
	{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
	{ 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1 },
	{ 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0 } };

static int power = 11, overlap = 3, quality = 2, strict = 0;
static int correct = 0, keyType = 0, keyNote = 0, rateMs = 0;
static int shift = 0, shiftIndex = 15, formant = 0, formantIndex = 12;

static int ready = 0, first = 1, n, hop;
static double gain, corr;
static double win[MAXN], x[MAXN], acc[MAXN], re[MAXN], im[MAXN], cre[MAXN], cim[MAXN];
static double mag[MAXN], fbin[MAXN], lastPhase[MAXN], sumPhase[MAXN];
static double y[MAXN], aph[MAXN], pph[MAXN], sph[MAXN], best[MAXN], env[MAXN], smag[MAXN], cmnd[MAXN];
static int peaks[MAXN];

static int clampi(int v, int lo, int hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

static double wrap(double a)
{
	return a - TWO_PI * floor((a + M_PI) / TWO_PI);
}

/* in-place radix-2 FFT, sign -1 forward, +1 inverse (unscaled) */
static void fft(double *r, double *i, int len, int sign)
{
	int a, b, k, m;
	double t;

	for (a = 1, b = 0; a < len; a++) {
		for (k = len >> 1; b & k; k >>= 1)
			b ^= k;
		b |= k;
		if (a < b) {
			t = r[a]; r[a] = r[b]; r[b] = t;
			t = i[a]; i[a] = i[b]; i[b] = t;
		}
	}
	for (m = 1; m < len; m <<= 1) {
		double wr = cos(M_PI / m), wi = sign * sin(M_PI / m);
		for (a = 0; a < len; a += m << 1) {
			double cr = 1, ci = 0;
			for (k = a; k < a + m; k++) {
				double tr = r[k + m] * cr - i[k + m] * ci, ti = r[k + m] * ci + i[k + m] * cr;
				r[k + m] = r[k] - tr; i[k + m] = i[k] - ti;
				r[k] += tr; i[k] += ti;
				t = cr * wr - ci * wi; ci = cr * wi + ci * wr; cr = t;
			}
		}
	}
}

static void setup(void)
{
	int i;
	double sum = 0;

	power = clampi(power, 6, 13);
	overlap = clampi(overlap, 1, power - 4);
	n = 1 << power;
	hop = n >> overlap;
	for (i = 0; i < n; i++) {
		win[i] = 0.5 - 0.5 * cos(TWO_PI * i / n);
		sum += win[i] * win[i];
	}
	gain = hop / (sum * n);
	memset(acc, 0, sizeof(acc));
	memset(lastPhase, 0, sizeof(lastPhase));
	memset(sumPhase, 0, sizeof(sumPhase));
	corr = 0;
	first = 1;
	ready = 1;
}

/*
 * YIN on x[0..n): returns the fundamental in Hz, or 0 when the frame is not periodic enough.
 * Quality sets the resolution: the frame is averaged down by 4, 2 or 1 before the search.
 */
static double detect(void)
{
	int d = 4 >> quality, m = n / d, w = m / 2, i, j, t;
	int tmin = (int)(RATE / 1100 / d), tmax = (int)(RATE / 60 / d) + 1;
	double sum = 0, e0 = 0, et, a, b, c, den;

	for (i = 0; i < m; i++) {
		for (y[i] = 0, j = 0; j < d; j++)
			y[i] += x[i * d + j];
		y[i] /= d;
		sum += y[i] * y[i];
		cre[i] = i < w ? y[i] : 0;
		cim[i] = y[i];
	}
	if (sum < 100.0 * m)
		return 0;
	/* r(t) = sum of y[j] * y[j+t] over j < w: both signals in one FFT, then the cross spectrum */
	fft(cre, cim, m, -1);
	for (i = 0; i < m; i++) {
		double ar, ai, br, bi;
		j = (m - i) & (m - 1);
		ar = (cre[i] + cre[j]) / 2; ai = (cim[i] - cim[j]) / 2;
		br = (cim[i] + cim[j]) / 2; bi = (cre[j] - cre[i]) / 2;
		re[i] = ar * br + ai * bi;
		im[i] = ar * bi - ai * br;
	}
	fft(re, im, m, 1);
	tmax = clampi(tmax, 2, m - w - 1);
	tmin = clampi(tmin, 1, tmax - 1);
	for (i = 0; i < w; i++)
		e0 += y[i] * y[i];
	/* YIN: difference d(t) = e(0) + e(t) - 2 r(t), normalised by its running mean */
	for (et = e0, sum = 0, t = 1; t <= tmax; t++) {
		double dt;
		et += y[t + w - 1] * y[t + w - 1] - y[t - 1] * y[t - 1];
		dt = e0 + et - 2 * re[t] / m;
		if (dt < 0)
			dt = 0;
		sum += dt;
		cmnd[t] = sum > 0 ? dt * t / sum : 1;
	}
	for (t = tmin; t < tmax; t++)
		if (cmnd[t] < strictness[strict])
			break;
	if (t >= tmax)
		return 0;
	while (t + 1 < tmax && cmnd[t + 1] < cmnd[t])
		t++;
	a = cmnd[t - 1]; b = cmnd[t]; c = cmnd[t + 1];
	den = a - 2 * b + c;
	return RATE / ((t + (den > 0 ? 0.5 * (a - c) / den : 0)) * d);
}

/* semitones from the pitch f0 to the nearest note of the chosen key */
static double toKey(double f0)
{
	double midi = 69 + 12 * log2(f0 / 440), best = 0, dist = 99;
	int base = (int)floor(midi + 0.5), i;

	for (i = -6; i <= 6; i++) {
		int note = base + i;
		if (scales[keyType][((note - keyNote) % 12 + 12) % 12] && fabs(note - midi) < dist) {
			dist = fabs(note - midi);
			best = note - midi;
		}
	}
	return best;
}

/* cepstral envelope of mag[0..n/2] into env[0..n/2]: the first LIFTER quefrencies */
static void envelope(void)
{
	int k, half = n / 2;
	double lo = 1, peak = 0;

	for (k = 0; k <= half; k++)
		if (mag[k] > peak)
			peak = mag[k];
	if (peak * 1e-3 > lo)
		lo = peak * 1e-3;
	/* the log of the spectrum held at its peaks over +-HOLD bins, so the envelope runs over
	   the harmonics rather than between them */
	for (k = 0; k < n; k++) {
		int kk = k <= half ? k : n - k, j;
		double top = 0;
		for (j = kk > HOLD ? kk - HOLD : 0; j <= kk + HOLD && j <= half; j++)
			if (mag[j] > top)
				top = mag[j];
		cre[k] = log(top + lo);
		cim[k] = 0;
	}
	fft(cre, cim, n, 1);
	for (k = LIFTER + 1; k < n - LIFTER; k++)
		cre[k] = cim[k] = 0;
	fft(cre, cim, n, -1);
	for (k = 0; k <= half; k++)
		env[k] = exp(cre[k] / n);
}

/* processes the frame in x and overlap-adds it into acc */
static void frame(void)
{
	int i, k, np, half = n / 2, osamp = n / hop;
	double semis = shift ? shiftIndex - 15 : 0, ratio, fr;
	int bypass;

	fr = formant ? pow(2, (formantIndex - 12) / 12.0) : 1;
	if (correct) {
		double f0 = detect();
		if (f0 > 0)
			corr += (rateMs > 0 ? 1 - exp(-1000.0 * hop / RATE / rateMs) : 1) * (toKey(f0) - corr);
		semis += corr;
	}
	ratio = pow(2, semis / 12);
	bypass = fabs(semis) < 1e-9 && fr == 1;

	for (i = 0; i < n; i++) {
		re[i] = x[i] * win[i];
		im[i] = 0;
	}
	fft(re, im, n, -1);
	for (k = 0; k <= half; k++) {
		aph[k] = atan2(im[k], re[k]);
		mag[k] = hypot(re[k], im[k]);
		fbin[k] = k + wrap(aph[k] - lastPhase[k] - TWO_PI * k / osamp) * osamp / TWO_PI;
		lastPhase[k] = aph[k];
		if (bypass)
			sumPhase[k] = aph[k];
	}
	if (!bypass) {
		envelope();
		/* each peak moves to bin peak*ratio with its region (the bins nearest to it), its phase
		   advancing at its new frequency and the region keeping its phase offsets to it, so each
		   partial keeps its shape; where regions overlap, the stronger bin sets the phase */
		for (np = 0, k = 0; k <= half; k++)
			if ((k == 0 || mag[k] >= mag[k - 1]) && (k == half || mag[k] > mag[k + 1]))
				peaks[np++] = k;
		for (i = 0; i < np; i++) {
			int t = (int)(peaks[i] * ratio + 0.5);
			pph[peaks[i]] = (t <= half ? sumPhase[t] : 0) + TWO_PI * fbin[peaks[i]] * ratio / osamp;
		}
		memset(smag, 0, sizeof(double) * (half + 1));
		memset(best, 0, sizeof(double) * (half + 1));
		for (i = 0, k = 0; k <= half; k++) {
			int t, p;
			while (i + 1 < np && peaks[i] + peaks[i + 1] < 2 * k)
				i++;
			p = peaks[i];
			t = k + (int)(p * ratio + 0.5) - p;
			if (t >= 0 && t <= half) {
				double m = mag[k] / env[k];
				smag[t] += m;
				if (m > best[t]) {
					best[t] = m;
					sph[t] = pph[p] + aph[k] - aph[p];
				}
			}
		}
		for (k = 0; k <= half; k++) {
			double pos = k / fr, e;
			int p = (int)pos;
			e = p >= half ? env[half] : env[p] + (pos - p) * (env[p + 1] - env[p]);
			if (smag[k] > 0)
				sumPhase[k] = wrap(sph[k]);
			re[k] = smag[k] * e * cos(sumPhase[k]);
			im[k] = smag[k] * e * sin(sumPhase[k]);
		}
		for (k = half + 1; k < n; k++) {
			re[k] = re[n - k];
			im[k] = -im[n - k];
		}
	}
	fft(re, im, n, 1);
	for (i = 0; i < n; i++)
		acc[i] += re[i] * win[i] * gain;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_InitialSetup(JNIEnv *e, jclass c)
{
	/* AppUI has already passed the stored settings: they stay */
	setup();
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetPitchCorrection(JNIEnv *e, jclass c, jint v)
{
	correct = v != 0;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetFormantShiftAmount(JNIEnv *e, jclass c, jint v)
{
	formantIndex = clampi(v, 0, 24);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetFormantShift(JNIEnv *e, jclass c, jint v)
{
	formant = v != 0;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetKeyType(JNIEnv *e, jclass c, jint v)
{
	keyType = clampi(v, 0, 2);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetKeyNote(JNIEnv *e, jclass c, jint v)
{
	keyNote = clampi(v, 0, 11);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetPitchShiftAmount(JNIEnv *e, jclass c, jint v)
{
	shiftIndex = clampi(v, 0, 30);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetPitchShift(JNIEnv *e, jclass c, jint v)
{
	shift = v != 0;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetCorrectionRate(JNIEnv *e, jclass c, jint v)
{
	rateMs = v < 0 ? 0 : v;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetTrackingStrictness(JNIEnv *e, jclass c, jint v)
{
	strict = clampi(v, 0, 2);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetQuality(JNIEnv *e, jclass c, jint v)
{
	quality = clampi(v, 0, 2);
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetOverlap(JNIEnv *e, jclass c, jint v)
{
	overlap = v;
	ready = 0;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_SetPower(JNIEnv *e, jclass c, jint v)
{
	power = v;
	ready = 0;
}

JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_Setup(JNIEnv *e, jclass c)
{
	setup();
}

/*
 * hops is the caller's frame count: (len-O)/hop for a full block, 2^overlap-1 fewer on the first
 * block of a pass, and H for a short tail of fewer than (H+1)*hop new samples. So a full block
 * gives (len-O)/hop frames and a tail H+1: at least as many samples out as came in.
 */
JNIEXPORT void JNICALL Java_com_tortatec_perfectvocal_Process_PitchCorrection(JNIEnv *e, jclass c, jshortArray buffer, jshort hops)
{
	int len, lat, full, frames, f, i;
	jshort *b;

	if (!ready)
		setup();
	if (buffer == NULL)
		return;
	len = (*e)->GetArrayLength(e, buffer);
	lat = n - hop;
	full = (len - lat) / hop;
	if (full <= 0)
		return;
	frames = hops >= full - (first ? (1 << overlap) - 1 : 0) ? full : hops + 1;
	if (frames <= 0)
		return;
	b = (*e)->GetShortArrayElements(e, buffer, NULL);
	if (b == NULL)
		return;
	if (first)
		memset(b, 0, sizeof(jshort) * lat);
	first = 0;
	for (f = 0; f < frames; f++) {
		jshort *p = b + f * hop;
		for (i = 0; i < n; i++)
			x[i] = p[i];
		frame();
		for (i = 0; i < hop; i++) {
			double v = floor(acc[i] + 0.5);
			p[i] = v > 32767 ? 32767 : v >= -32768 ? (jshort)v : -32768;
		}
		memmove(acc, acc + hop, sizeof(double) * lat);
		memset(acc + lat, 0, sizeof(double) * hop);
	}
	(*e)->ReleaseShortArrayElements(e, buffer, b, 0);
}
