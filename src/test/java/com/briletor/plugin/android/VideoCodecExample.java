/*
 * Installs the AVC setup for 16x16 frames and encodes three frames, each filled with one byte
 * value, keeping a copy of the last key frame. It then feeds that frame twice to a decoder and
 * prints each call's return value and the first ten bytes.
 */
package com.briletor.plugin.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: encodes three frames, decodes the key frame, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCodecExample {

	@Test
	public void run() {
		AvcCodecStandIn.Install(16, 16);
		pgSysVideoCodec encoder = new pgSysVideoCodec();
		System.out.println("encoder Init: " + encoder.Init(0, 1, 16, 16, 15, 30, 100000)
			+ ", color format: " + encoder.GetCodecInfo().iColorFormat);
		// One YUV 4:2:0 frame: 16*16 luma bytes plus half as many chroma bytes, 384 in all.
		int iFrameSize = 16 * 16 * 3 / 2;
		byte[] byKeyFrame = null;
		for (int i = 1; i <= 3; i++) {
			java.util.Arrays.fill(encoder.byInData, 0, iFrameSize, (byte) i);
			int iRet = encoder.Encode(iFrameSize, 0);
			pgSysVideoCodec.OutData out = encoder.GetData();
			System.out.println("frame " + i + ": Encode " + iRet + (iRet == 0 ? "" : ", " + out.iDataSize
				+ " bytes, key frame " + out.iKeyFrame + ", head " + Hex(out.byData, 10)));
			// Encode returns 0 when it has nothing to give, and out is then not read.
			if (iRet != 0 && out.iKeyFrame != 0)
				byKeyFrame = java.util.Arrays.copyOf(out.byData, out.iDataSize);
		}
		encoder.Clean();

		pgSysVideoCodec decoder = new pgSysVideoCodec();
		System.out.println("decoder Init: " + decoder.Init(0, 0, 16, 16, 15, 30, 100000));
		// Decodes twice because, as VideoCodecTest shows, the first call returns 0 and the frame
		// comes out on the second.
		for (int i = 0; i < 2; i++) {
			System.arraycopy(byKeyFrame, 0, decoder.byInData, 0, byKeyFrame.length);
			int iRet = decoder.Decode(byKeyFrame.length, 1);
			System.out.println("Decode " + iRet + (iRet == 0 ? "" : ", " + decoder.GetData().iDataSize + " bytes, head "
				+ Hex(decoder.GetData().byData, 10)));
		}
		decoder.Clean();
	}

	/**
	 * byData must hold at least iCount bytes; they print as two-digit upper-case hex separated by
	 * spaces.
	 */
	private static String Hex(byte[] byData, int iCount) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < iCount; i++)
			sb.append(String.format("%02X ", byData[i]));
		return sb.toString().trim();
	}
}
