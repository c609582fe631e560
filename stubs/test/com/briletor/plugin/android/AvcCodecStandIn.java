/*
 * Stand-in for the device's H.264 (AVC) codec, which Robolectric does not have. It lists an AVC
 * encoder and decoder through Robolectric's shadows. The encoder does no real compression: it
 * wraps each frame in one NAL unit, and gives a key frame when one is requested through SyncShadow.
 * The decoder gives the frame bytes back.
 */
package com.briletor.plugin.android;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

public class AvcCodecStandIn {
	private static boolean s_bSync = false;		// 已请求关键帧

	// 编解码器影子: 记录关键帧请求
	@Implements(MediaCodec.class)
	public static class SyncShadow extends ShadowMediaCodec {
		@Implementation
		protected void setParameters(Bundle params) {
			s_bSync |= params.containsKey(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME);
		}
	}

	// 安装AVC编码器和解码器, 缓冲为 iWidth × iHeight × 3 字节
	public static void Install(int iWidth, int iHeight) {
		int[] aiColorFormat = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, iWidth, iHeight);
		for (boolean bEncoder : new boolean[] {true, false}) {
			ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
				.setName(bEncoder ? "standin.avc.encoder" : "standin.avc.decoder")
				.setIsEncoder(bEncoder)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
					.setMediaFormat(format).setIsEncoder(bEncoder).setColorFormats(aiColorFormat).build())
				.build());
		}
		s_bSync = false;
		int iSize = iWidth * iHeight * 3;
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(iSize, iSize, new Encoder()));
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(iSize, iSize,
			new ShadowMediaCodec.CodecConfig.Codec() {
				@Override
				public void process(ByteBuffer in, ByteBuffer out) {
					out.put(in);
				}
			}));
	}

	// 编码器: 第一个输出为SPS, 之后每帧一个NAL (关键帧 0x65, 其他 0x41)
	private static class Encoder implements ShadowMediaCodec.CodecConfig.Codec {
		private int m_iKeyInterval = 1;		// 关键帧间隔(帧)
		private int m_iFrame = -1;			// 帧计数, -1 表示SPS还未输出

		@Override
		public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int iFlags) {
			// An interval of 0 seconds makes every frame a key frame.
			m_iKeyInterval = Math.max(1, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL)
				* format.getInteger(MediaFormat.KEY_FRAME_RATE));
			m_iFrame = -1;
		}

		@Override
		public void process(ByteBuffer in, ByteBuffer out) {
			out.put(new byte[] {0, 0, 0, 1});
			if (m_iFrame < 0) {
				// SPS: baseline profile, level 3.0
				out.put(new byte[] {0x67, 0x42, 0x00, 0x1E});
			} else {
				out.put((byte) (m_iFrame % m_iKeyInterval == 0 || s_bSync ? 0x65 : 0x41));
				s_bSync = false;
				out.put(in);
			}
			m_iFrame++;
		}
	}
}
