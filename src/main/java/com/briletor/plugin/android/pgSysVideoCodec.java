/*
 * Wraps an Android MediaCodec as either an H.264 encoder or an H.264 decoder, handling one frame
 * per call. Init checks for a codec in the chosen direction with a YUV420 planar or semi-planar
 * format, allocates the shared input array and output holder, then configures and starts the
 * codec. A caller fills byInData, calls Encode or Decode with the byte count, and on a return of 1
 * reads the result from GetData. The encoder keeps the first SPS buffer it sees and puts it in
 * front of every later IDR frame. Clean releases the codec, after which Init must run again.
 */
package com.briletor.plugin.android;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;

public class pgSysVideoCodec {
	
	// 输出数据对象
	public static class OutData {
		/**
		 * Encode and Decode fill this. Only the first iDataSize bytes of byData are valid, and
		 * Encode sets iKeyFrame to 1 for an IDR frame sent with the stored SPS in front.
		 */
		public byte[] 	byData = null;		// 数据
		public int	 	iDataSize = 0;		// 数据长度
		public int 		iKeyFrame = 0;		// 是否关键帧
		// 构造函数
		// iSize: 缓冲大小
		public OutData(int iSize) {
			byData = new byte[iSize];
		}
	}

	// 编码器信息对象
	public static class CodecInfo {
		/**
		 * Holds this class's own COLOR_FORMAT_ value, not the MediaCodecInfo constant.
		 */
		public int		iColorFormat = COLOR_FORMAT_Null;	// 色彩格式
	}
		
	/**
	 * Encode compares these with the low five bits of the byte after a four-byte start code, which
	 * is the H.264 NAL unit type.
	 */
	private static final int H264NAL_TYPE_NAL 				= 0x00;		// 未定义
    private static final int H264NAL_TYPE_SLICE        		= 0x01;		// NALU类型：I/P/B帧
    private static final int H264NAL_TYPE_SLICE_DPA    		= 0x02;		// NALU类型：
    private static final int H264NAL_TYPE_SLICE_DPB    		= 0x03;		// NALU类型：
    private static final int H264NAL_TYPE_SLICE_DPC    		= 0x04;		// NALU类型：
    private static final int H264NAL_TYPE_SLICE_IDR    		= 0x05;		// NALU类型：关键帧
    private static final int H264NAL_TYPE_SEI          		= 0x06;		// NALU类型：演化增强信息
    private static final int H264NAL_TYPE_SPS          		= 0x07;		// NALU类型：序列参数集
    private static final int H264NAL_TYPE_PPS          		= 0x08;		// NALU类型：图像参数集
    
	public static final int COLOR_FORMAT_Null				= 0;		// Nothing
	public static final int COLOR_FORMAT_YUV420P			= 1;		// YUV [YYYY... UU... VV...] same as I420
	public static final int COLOR_FORMAT_YUV420SP			= 2;		// YUV [YYYY... UVUV...] same as NV12
	
	/**
	 * The caller writes into this before Encode or Decode: a raw frame in the selected color
	 * format for encoding, or compressed data for decoding. Init sizes it; it is null before Init
	 * and after Clean.
	 */
	public byte[]		byInData = null;				// 输入数据临时缓冲
		
	private MediaCodec 	m_MediaCodec = null;			// 编解码器
	private MediaCodec.BufferInfo m_BufferInfo = null;
														// 数据信息
    private CodecInfo	m_CodecInfo = null;				// 编解码信息
    /**
     * Encode delivers no frames while this is null.
     */
    private byte []		m_byBufSPS = null;				// SPS数据缓冲
	private int 		m_iColorFormat = -1;			// 选定的色彩格式
	/**
	 * Microseconds, computed in Init as (1000 / fps) * 1000 with integer division first, so 30 fps
	 * gives 33000 rather than 33333.
	 */
	private int			m_iFrameInterval = -1;			// 帧间隔(us)
	private int			m_iFrameCount = 0;				// 帧计数(用于计算帧时间)

	private OutData 	m_OutData = null;				// 输出数据缓冲
    /**
     * Init sets this only after the codec starts. Encode runs only when it is nonzero, and Decode
     * only when it is zero.
     */
    private int			m_iEncode = 0;					// 1: 编码; 0: 解码
        
	// 编码器支持检查
	// strMime: 视频编码类型，如：MediaFormat.MIMETYPE_VIDEO_AVC
	// 返回：true 支持，false 不支持
    private boolean CheckCodec(String strMime, boolean bEncode) {
    	// Takes the first codec in MediaCodecList that has the requested direction and lists
    	// strMime. Only that codec's color formats are examined, and whichever of NV12 or I420 it
    	// lists first is chosen. If no codec or format matches, it returns false without storing
    	// anything. Exceptions are logged and give false.
    	try {
        	MediaCodecInfo mcInfo = null;
        	MediaCodecInfo.CodecCapabilities cdCaps = null;
        	int iColorFormat = -1;
     
        	int iMcCount = MediaCodecList.getCodecCount();
        	for (int i = 0; i < iMcCount; i++) {
        		MediaCodecInfo mcInfoTmp = MediaCodecList.getCodecInfoAt(i);
        		if (mcInfoTmp.isEncoder() != bEncode) {
        			continue;
        		}
        		// 取媒体支持类型
        		String [] asMime = mcInfoTmp.getSupportedTypes();
        		int j = 0;
        		for (j = 0; j < asMime.length; j++) {
        			if (asMime[j].equals(strMime)) {
        				break;
        			}
        		}
        		// 是否支持相关类型
        		if (j < asMime.length) {
        			mcInfo = mcInfoTmp;
        			break;
        		}
            }
            // 没有相关的支持类型
            if (mcInfo == null) {
            	Log.d("pgnpp", "pgSysVideoCodec.CheckCodec: Not support '" + strMime + "' codec!");
            	return false;
            }
            // 检查相关编解码器色彩格式
            cdCaps = mcInfo.getCapabilitiesForType(strMime);
            for (int i = 0; i < cdCaps.colorFormats.length; i++) {
            	Log.d("pgnpp", "pgSysVideoCodec.CheckCodec: support color format=" + cdCaps.colorFormats[i]);
            	// 选 COLOR_FormatYUV420SemiPlanar(NV12) 或 COLOR_FormatYUV420Planar(I420)
            	if ((cdCaps.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) ||
            		(cdCaps.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            		iColorFormat = cdCaps.colorFormats[i];            		
            		break;
            	}
            }
            // 没有找到的话就不能使用
            if ((iColorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) &&
        		(iColorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            	Log.d("pgnpp", "pgSysVideoCodec.CheckCodec: Not support 'YUV420SP' or 'YUV420P' color format!");
            	return false;
            }
            // 记录色彩格式
            m_iColorFormat = iColorFormat;
            // 编解码信息
            m_CodecInfo = new CodecInfo();
            if (m_iColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            	m_CodecInfo.iColorFormat = COLOR_FORMAT_YUV420SP;
            } else {
            	m_CodecInfo.iColorFormat = COLOR_FORMAT_YUV420P;				            	
           	}
        }
        catch (Exception ex) {
        	Log.d("pgnpp", "pgSysVideoCodec.CheckCodec: ex=" + ex.toString());
        	return false;
        }        
        
        return true;
    }    

    // 取帧时间
    // 返回：帧时间(us)
	private long GetFrameTime() {
		// 从0开始计帧
        long FrameTime = ((long) m_iFrameCount * m_iFrameInterval) + 128;
		// The value is count * interval + 128, taken before the count advances. For example, with
		// an interval of 33000 the third call returns 66128. The long cast keeps the product from
		// overflowing int after about 65,000 frames at that interval.
		m_iFrameCount++;
		return FrameTime;
	}
    
    // 清除编解码器
    public void Clean() {    	
    	// The codec is stopped and released, and the buffers dropped, only when a codec exists;
    	// timing state is reset either way. m_iEncode and m_CodecInfo keep their values, but
    	// Encode and Decode return 0 afterwards.
    	try {
    		if (m_MediaCodec != null) {
    			m_MediaCodec.stop();
    			m_MediaCodec.release();
    			m_MediaCodec = null;
    			m_byBufSPS = null;
    			m_OutData = null;
    			byInData = null;
    		}
   			m_BufferInfo = null;
   			m_iColorFormat = -1;
   			m_iFrameInterval = -1;
   			m_iFrameCount = 0;
    	}
    	catch (Exception ex) {
    		Log.d("pgnpp", "pgSysVideoCodec.Clean: ex=" + ex.toString());
    	}
    }
    
    // 编码
    // iSize: 输入数据大小
    // bForceKeyFrame: 强制编码关键帧
    // 返回：1 数据输出，0 无数据输出
    public int Encode(int iSize, int bForceKeyFrame) {
    	// Queues one input buffer, waiting without limit for a free one, then drains output. The
    	// first dequeue waits up to 20 ms and later ones do not wait. At most one frame is
    	// delivered per call; any further output stays in the codec for the next call.
    	try {
	    	if (m_iEncode == 0) {
	    		return 0;
	    	}
			if (byInData == null) {
				return 0;
			}
	        ByteBuffer[] inputBuffers = m_MediaCodec.getInputBuffers();
	        ByteBuffer[] outputBuffers = m_MediaCodec.getOutputBuffers();
            // queue a buffer to input
            int inputBufferIndex = m_MediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(byInData, 0, iSize);
                int iKeyFrame = 0;
                if (bForceKeyFrame != 0) {
                	Log.d("pgnpp", "pgSysVideoCodec.Encode: force key frame");
                	iKeyFrame = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                	// 请求编码器立即输出关键帧
                	Bundle params = new Bundle();
                	params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                	m_MediaCodec.setParameters(params);
                }
                // A forced key frame is requested from the encoder above, before this buffer is queued.
                m_MediaCodec.queueInputBuffer(inputBufferIndex, 0, iSize, GetFrameTime(), iKeyFrame);
            }
            // Get output buffer
            int iRet = 0;
            int outputBufferIndex = m_MediaCodec.dequeueOutputBuffer(m_BufferInfo, 20000);	// 20ms超时
            // Any negative index ends the drain for this call, including MediaCodec's
            // format-changed and buffers-changed codes.
            while (outputBufferIndex >= 0) {
            	m_OutData.iDataSize = 0;
            	m_OutData.iKeyFrame = 0;
        		int iBufSize = m_BufferInfo.size;
                if (m_byBufSPS != null) {
                	// 已经备份SPS
                	int iNalType = outputBuffers[outputBufferIndex].get(4) & 0x1F;
                	if (iNalType == H264NAL_TYPE_SLICE_IDR) {
                		// 关键帧，在数据前面添加SPS数据，一次发送
                		System.arraycopy(m_byBufSPS, 0, m_OutData.byData, 0, m_byBufSPS.length);
                		outputBuffers[outputBufferIndex].get(m_OutData.byData, m_byBufSPS.length, iBufSize);
                		m_OutData.iDataSize = m_byBufSPS.length + iBufSize;
                		m_OutData.iKeyFrame = 1;
                	} else {
                		outputBuffers[outputBufferIndex].get(m_OutData.byData, 0, iBufSize);
                		m_OutData.iDataSize = iBufSize;
                	}
                	iRet = 1;
                } else {
                	// 还没有备份SPS，备份后跳过
                	int iNalType = outputBuffers[outputBufferIndex].get(4) & 0x1F;
                	if ((iNalType == H264NAL_TYPE_SPS) &&
                		(outputBuffers[outputBufferIndex].get(0) == 0x00) &&
                		(outputBuffers[outputBufferIndex].get(1) == 0x00) &&
                		(outputBuffers[outputBufferIndex].get(2) == 0x00) &&
                		(outputBuffers[outputBufferIndex].get(3) == 0x01)) {
                		// SPS类型
                		m_byBufSPS = new byte[iBufSize];
                		outputBuffers[outputBufferIndex].get(m_byBufSPS, 0, iBufSize);
                		Log.d("pgnpp", "pgSysVideoCodec.Encode: Backup SPS head.");
                	} else {
                		String strSPS = "pgSysVideoCodec.Encode: There is no SPS head. Data: ";
                		for (int i = 0; i < 5; i++) {
                			strSPS += String.format("%02X ", outputBuffers[outputBufferIndex].get(i));
                		}
                		Log.d("pgnpp", strSPS);
                	}
                }
                // Each output buffer goes back to the codec after copying, whether it was
                // delivered or not.
                m_MediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // 已输出一帧，结束
                if (iRet != 0) {
                	break;
                }
                outputBufferIndex = m_MediaCodec.dequeueOutputBuffer(m_BufferInfo, 0);	// 不需要等待了
            }
    		if (iRet == 0) {
    			Log.d("pgnpp", "pgSysVideoCodec.Encode: Not output frame. iSizeBmp=" + iSize +
    				", iKeyFrame=" + bForceKeyFrame);
    		}
    		return iRet;
    	}
        catch (Exception ex) {
        	Log.d("pgnpp", "pgSysVideoCodec.Encode: ex=" + ex.toString());
        	return 0;
        }
    }
    
    // 解码
    // iSize: 输入数据大小
    // iKeyFrame: 是否关键帧
    // 返回：1 数据输出，0 无数据输出
    public int Decode(int iSize, int iKeyFrame) {
    	// Feeds one input buffer with time 0 and no flags, so iKeyFrame appears only in the log.
    	// It then waits up to 20 ms for a single output buffer and copies it into m_OutData,
    	// leaving m_OutData.iKeyFrame unchanged.
    	try {
	    	if (m_iEncode != 0) {
	    		return 0;
	    	}
			if (byInData == null) {
				return 0;
			}

	        ByteBuffer[] inputBuffers = m_MediaCodec.getInputBuffers();
	        ByteBuffer[] outputBuffers = m_MediaCodec.getOutputBuffers();
            // queue a buffer to input
            int inputBufferIndex = m_MediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(byInData, 0, iSize);
                m_MediaCodec.queueInputBuffer(inputBufferIndex, 0, iSize, 0, 0);
            }
            // Get output buffer
            int iRet = 0;
            int outputBufferIndex = m_MediaCodec.dequeueOutputBuffer(m_BufferInfo, 20000);	// 20ms超时
            if (outputBufferIndex >= 0) {
        		int iBufSize = m_BufferInfo.size;
                outputBuffers[outputBufferIndex].get(m_OutData.byData, 0, iBufSize);
                m_OutData.iDataSize = iBufSize;
                m_MediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                iRet = 1;
            }
    		if (iRet == 0) {
    			Log.d("pgnpp", "pgSysVideoCodec.Decode: Not output frame. iSizeCmp=" + iSize +
    				", iKeyFrame=" + iKeyFrame);
    		}
    		return iRet;
        }
        catch (Exception ex) {
        	Log.d("pgnpp", "pgSysVideoCodec.Decode: ex=" + ex.toString());
        	return 0;
        }
    }
    
    // 取码信息
    // 返回：编解码信息
    public CodecInfo GetCodecInfo() {
    	// Null until CheckCodec succeeds, and Clean does not reset it.
    	return m_CodecInfo;    	
    }
    
    // 取数据
    // 返回：输出数据缓冲，未初始化时为null
    public OutData GetData() {
    	return m_OutData;    	
    }
    
    // 初始化编解码器
    // iCamID: 像机ID
    // iEncode: 1 编码，0 解码
    // iWidth: 宽
    // iHeight: 高
    // iFps: 帧率
    // iKeyFrame: 关键帧间隔
    // iBitrate: 比特率
    // 返回：1 成功，0 失败。
    public int Init(int iCamID, int iEncode, 
    				int iWidth, int iHeight, int iFps, int iKeyFrame, int iBitrate) {
    	// Returns 0 when CheckCodec finds no match or when any step throws. Both arrays take
    	// width*height*3 bytes: 921600 for 640x480, twice the 460800 of a YUV420 frame.
    	try {
	    	// 0. Check support
	        if (!CheckCodec(MediaFormat.MIMETYPE_VIDEO_AVC, iEncode != 0)) {
	        	return 0;
	        }
	        		         
	        // 1. 初始化数据缓冲
	        // 输入数据缓冲(考虑最大情况)
	        byInData = new byte[iWidth * iHeight * 3];
	        // 输出数据缓冲(考虑最大情况)
	        m_OutData = new OutData(iWidth * iHeight * 3);
	        // 2. 初始化编码器/解码器
	        if (iEncode != 0) {
	        	// The encoder's input color format is the one CheckCodec picked, so byInData
	        	// frames must use that layout.
	        	MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, iWidth, iHeight);
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, iBitrate);
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, iFps);    
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, m_iColorFormat);
				// The key-frame interval in frames is divided by fps to get seconds, rounded up.
				// For example, 30 at 15 fps gives 2, and 10 at 15 fps gives 1. A frame rate of 0
				// counts as 1 fps here.
				int iKeyFps = Math.max(iFps, 1);
				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (iKeyFrame + iKeyFps - 1) / iKeyFps);
								
		        m_MediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		        m_MediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		        m_MediaCodec.start();
		    } else {
		    	// Configured without a surface, so decoded frames come back in output buffers that
		    	// Decode copies.
		    	MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, iWidth, iHeight);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, m_iColorFormat);
		        m_MediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		        m_MediaCodec.configure(mediaFormat, null, null, 0);
		        m_MediaCodec.start();
		    }
	        m_BufferInfo = new MediaCodec.BufferInfo();
			// An fps of 0 gives an interval of 0, so every encoded frame gets the time 128.
			if (iFps != 0) {
				m_iFrameInterval = (1000 / iFps) * 1000;
			} else {
				m_iFrameInterval = 0;
			}
			m_iFrameCount = 0;
			// 3. 设置编解码器类型
			m_iEncode = iEncode;
	    }
	    catch (Exception ex) {
	    	Log.d("pgnpp", "pgSysVideoCodec.Init: ex=" + ex.toString());
	    	return 0;
	    }
	    
	    return 1;
    }

}
