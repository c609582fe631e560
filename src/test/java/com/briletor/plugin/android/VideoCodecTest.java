/*
 * Drives pgSysVideoCodec on 16x16 frames to check the encoder's output layout and key-frame
 * timing, forced key frames, decoding, and Init without an installed AVC codec. Encode fills
 * byInData with one byte value, so each payload can be traced back to the frame it came from.
 */
package com.briletor.plugin.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AvcCodecStandIn.SyncShadow.class)
public class VideoCodecTest {
	/**
	 * Expected first eight bytes of every key frame.
	 */
	private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E};
	private static final int FRAME = 16 * 16 * 3 / 2;

	// 编码一帧, 返回输出数据, 无输出时为null
	private static byte[] Encode(pgSysVideoCodec codec, int iFill, int iForce) {
		Arrays.fill(codec.byInData, 0, FRAME, (byte) iFill);
		if (codec.Encode(FRAME, iForce) == 0)
			return null;
		return Arrays.copyOf(codec.GetData().byData, codec.GetData().iDataSize);
	}

	@Test
	public void EncodeKeepsSpsInFrontOfKeyFrames() {
		AvcCodecStandIn.Install(16, 16);
		pgSysVideoCodec codec = new pgSysVideoCodec();
		// at 1 fps a key-frame interval of 2 frames is 2 s, so every second frame is IDR
		assertEquals(1, codec.Init(0, 1, 16, 16, 1, 2, 100000));
		assertEquals(pgSysVideoCodec.COLOR_FORMAT_YUV420SP, codec.GetCodecInfo().iColorFormat);
		// The first frame gives no output; the frame filled with 2 is the first one out, and it is
		// a key frame.
		assertNull(Encode(codec, 1, 0));
		byte[] byKey = Encode(codec, 2, 0);
		assertEquals(1, codec.GetData().iKeyFrame);
		assertArrayEquals(SPS, Arrays.copyOf(byKey, 8));
		assertEquals(0x65, byKey[12]);
		// 8 SPS bytes, a 4-byte start code and the 0x65 header byte, then the 384-byte frame: 397
		// in all; byte 13 is the first payload byte, which is 2.
		assertEquals(8 + 5 + FRAME, byKey.length);
		assertEquals(2, byKey[13]);
		byte[] byFrame = Encode(codec, 3, 0);
		assertEquals(0, codec.GetData().iKeyFrame);
		assertEquals(0x41, byFrame[4]);
		// A non-key frame has no SPS: a start code, the 0x41 header byte and then the frame, 389
		// bytes.
		assertEquals(5 + FRAME, byFrame.length);
		assertEquals(0x65, Encode(codec, 4, 0)[12]);
		// An encoder refuses to decode.
		assertEquals(0, codec.Decode(FRAME, 0));
		codec.Clean();
		assertNull(codec.GetData());
		// After Clean there is no data and Encode gives nothing.
		assertEquals(0, codec.Encode(FRAME, 0));
	}

	@Test
	public void KeyFramesComeOnRequestAndNotOnEveryFrame() {
		AvcCodecStandIn.Install(16, 16);
		pgSysVideoCodec codec = new pgSysVideoCodec();
		// 10 frames at 15 fps is under a second
		assertEquals(1, codec.Init(0, 1, 16, 16, 15, 10, 100000));
		assertNull(Encode(codec, 1, 0));
		assertEquals(0x65, Encode(codec, 2, 0)[12]);
		assertEquals(0x41, Encode(codec, 3, 0)[4]);
		// iForce 1 makes this frame a key frame even though the interval is not up.
		assertEquals(0x65, Encode(codec, 4, 1)[12]);
		assertEquals(0x41, Encode(codec, 5, 0)[4]);
		codec.Clean();
		// A frame rate of 0 is still accepted.
		assertEquals(1, codec.Init(0, 1, 16, 16, 0, 10, 100000));
	}

	@Test
	public void DecodeGivesTheFrameBack() {
		AvcCodecStandIn.Install(16, 16);
		pgSysVideoCodec codec = new pgSysVideoCodec();
		// Decode before Init returns 0.
		assertEquals(0, codec.Decode(10, 1));
		assertEquals(1, codec.Init(0, 0, 16, 16, 15, 30, 100000));
		// A decoder refuses to encode.
		assertEquals(0, codec.Encode(10, 0));
		byte[] byNal = {0, 0, 0, 1, 0x65, 9, 8, 7};
		System.arraycopy(byNal, 0, codec.byInData, 0, byNal.length);
		assertEquals(0, codec.Decode(byNal.length, 1));
		// Decoded output comes one call late and equals the NAL bytes that were fed in.
		assertEquals(1, codec.Decode(byNal.length, 1));
		assertArrayEquals(byNal, Arrays.copyOf(codec.GetData().byData, codec.GetData().iDataSize));
	}

	@Test
	public void InitFailsWithoutAvcCodec() {
		pgSysVideoCodec codec = new pgSysVideoCodec();
		// Without Install no AVC codec is found, so Init gives 0 and there is no codec info.
		assertEquals(0, codec.Init(0, 1, 16, 16, 15, 30, 100000));
		assertNull(codec.GetCodecInfo());
		assertEquals(0, codec.Encode(10, 0));
	}
}
