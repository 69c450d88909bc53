/*
 * Uploads a local image to the server at APIService.HOST and returns the saved path the server
 * reports. The image is first decoded at reduced size and re-encoded as a JPEG in a temporary file
 * beside the source, which is deleted after the upload. If that fails, the original file is sent
 * instead. Each upload streams a multipart POST, reads the reply, decrypts it with Des3 and parses
 * it as JSON. Socket and end-of-stream errors start a fresh attempt, up to five in all.
 */
package com.zenlevio.tumour.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.Des3;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.json.JSONObject;

public class UploadUtils {
	
	private static final String TAG = "UploadUtils";
	/**
	 * Attempt limit: attempts are numbered from 0, and a retry happens only while num + 1 stays
	 * below this, so attempts 0 to 4 give five tries.
	 */
	private static final int UPLOAD_NUM = 5;
	
	/**
	 * Always uses the plain upload endpoint, because the flag passed down is false and typeStr is
	 * null.
	 */
	public static String uploadImage(String tempFile) {
		return uploadImage(tempFile, false);
	}
	
	private static String uploadImage(String tempFile, boolean isauthenticationServer) {
		return uploadImage(tempFile, isauthenticationServer, null);
	}
	
	/**
	 * Returns the savePath string on success, an empty string after an unexpected exception, and
	 * null when the server rejects the upload or the last retry fails.
	 */
	private static String uploadImage(String tempFile, boolean isauthenticationServer, String typeStr) {
		String result;
		//首先保存图片
		String path = compressFile(tempFile, 600, 600);
		// A null or missing temp file means the bitmap could not be decoded, so the untouched
		// original is uploaded instead.
		if(!TextUtils.isEmpty(path) && (new File(path)).exists()) {	//从拍摄取压缩图
			LogUtil.d(TAG, "upload temp file:" + getShortStr(path, "/"));
			result = uploadFile(path, isauthenticationServer, typeStr);
			File file = new File(path);
			// The temp copy is removed only after uploadFile returns, because its retries reread
			// the same path.
			file.delete();
		} else {
			result = uploadFile(tempFile, isauthenticationServer, typeStr);
		}
		

		if(!TextUtils.isEmpty(result)) {
			LogUtil.d(TAG, "upload success url:" + getShortStr(result, "/"));
		} else {
			LogUtil.d(TAG, "upload fail empty url");
		}
		return result;
	}
	
	/**
	 * Keeps the text from the last separator on, with the separator included, so "a/b/c.jpg"
	 * becomes "/c.jpg". Text without the separator is returned whole. It is used only to shorten
	 * log lines.
	 */
	private static String getShortStr(String longStr, String contain) {
		if(longStr.contains(contain)) {
			int index = longStr.lastIndexOf(contain);
			longStr = longStr.substring(index, longStr.length());
		}
		return longStr;
	}
	
	private static String uploadFile(String pathOfPicture, boolean isauthenticationServer, String typeStr) {
		return uploadFile(pathOfPicture, isauthenticationServer, typeStr, 0);
	}
	
	/**
	 * num counts attempts made so far. Each retry recurses with num + 1 and passes its result
	 * straight back.
	 */
	private static String uploadFile(String pathOfPicture, boolean isauthenticationServer, String typeStr, int num) {
		String result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the image header so that width and height can be sent as the imgSize field,
		// for example "1200x900", without decoding pixels.
		BitmapFactory.decodeFile(pathOfPicture, options);
		String imgSize = options.outWidth+"x"+options.outHeight;
		options.inJustDecodeBounds = false;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fin = null;
		String BOUNDARY = "---------------------------265001916915724"; // 定义数据分隔线
		String urlServer = "";
		// Picks the endpoint. The authentication path sends uploadJpgDoc, or uploadJpgDocSav with
		// pathType when a type is given. Otherwise it sends uploadJpg with mark=1. Every endpoint
		// carries the saved user id.
		if(isauthenticationServer) {
			if(TextUtils.isEmpty(typeStr)) {
				urlServer = APIService.HOST+"/upload.spj?method=uploadJpgDoc&userId="+UserManager.getInstance().getSaveID();
			} else {
				urlServer = APIService.HOST+"/upload.spj?method=uploadJpgDocSav&userId="+UserManager.getInstance().getSaveID() + "&pathType=" + typeStr;
			}
		} else {
			urlServer = APIService.HOST+"/upload.spj?method=uploadJpg&userId="+UserManager.getInstance().getSaveID() + "&mark=1";
		}

		LogUtil.d(TAG, "urlServer = "+urlServer);
		String lineEnd = "\r\n";
		String pathImage = pathOfPicture; // 本地大图片
		int bufferSize = 1024; // 每次发送的数据大小

		try {
			URL url = new URL(urlServer);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);//20s
			conn.setReadTimeout(30000);//30s
			/* 允许 Input、Output，使用 Cache */
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(true); // 允许使用缓存

			//本次上传数据可以多少字节一块，解决大文件的数据传输雷问題
		    conn.setChunkedStreamingMode(0);

			// 设置传送的method=POST
			conn.setRequestMethod("POST");
			// 设置环境
			conn.setRequestProperty("connection", "close");
			conn.setRequestProperty("Content-Type", "text/plain"); // 内容类型,使用固定值即可
			//若要传输文件，根据对应的头来封装数据（如下的文本），若是普通键值对，则认为是普通数据;
			JSONObject jobBody = new JSONObject();
			JSONObject loginID = new JSONObject();
			loginID.put("userId", UserManager.getInstance().getSaveID());
			jobBody.put("body", loginID);
			// This later value replaces the text/plain type set above, so the request goes out as
			// multipart with this boundary.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());
			//读取本地文件
			fin = new FileInputStream(pathImage);// result为空通过catch抛出异常
			
			LogUtil.d(TAG, "开始上传images");

			String tempImgSize = "--"+BOUNDARY + lineEnd
					+ " Content-Disposition: form-data; name=\"imgSize\"" + lineEnd
					+ lineEnd;
			// Body order is the body= JSON with the user id, then the imgSize part, then the file
			// part, and finally the closing boundary.
			dos.writeBytes("body="+jobBody.toString());
			dos.writeBytes(tempImgSize);
			dos.writeBytes(imgSize);
			dos.writeBytes(lineEnd);

			// 发送图片参数信息(数据头)
			String tempImages = "--"+BOUNDARY + lineEnd
					+ " Content-Disposition: form-data; name=\"uploadPicture\";"
					+ " filename=\""+pathOfPicture+"\";"
					+ " Content-Type: image/jpeg "
					+ lineEnd + lineEnd;
			dos.writeBytes(tempImages);
			
			// 开始读写操作，通过循环方式，按设定的报文大小来写内容
			int count = fin.available(); // 返回文件的字节大小
			if (count > bufferSize) {
				count = bufferSize;
			}
			// The buffer is sized once from the first available() value, capped at 1024. For a
			// 3000-byte file the reads are 1024, 1024 and 952 bytes. available() then returns 0,
			// so read with a count of 0 returns 0 and the loop stops.
			byte[] buffer = new byte[count]; // 声明一个byte字节
			long fileSize = ((new File(pathImage)).length());
			long uploadedFileSize = 0;
			int length = fin.read(buffer, 0, count);//读取文件中的的字节到buffer中，从位置 0  开始最多可以读取count个字节（共读取length个字节）

			while (length > 0) {
				dos.write(buffer, 0, length);
				uploadedFileSize += count;
				count = fin.available();
				if (count > bufferSize) {
					count = bufferSize;
				}
				length = fin.read(buffer, 0, count);//图片读完处理，fin.read返回-1，所以length为-1，结束while循环
				
				// The float ratio is cast to int before logging, so the value logged is a whole
				// number.
				notifyProgress(pathOfPicture, (int) ((float) uploadedFileSize / (float) fileSize));
			}

			dos.writeBytes(lineEnd + lineEnd);

			dos.writeBytes("--"+BOUNDARY+"--"); //数据传送完毕，结束
			LogUtil.d(TAG,"上传图片的字节数："+(dos.size()/1024)+"kb");

			InputStream in = conn.getInputStream();//上传文件之后读取上传结果
			InputStreamReader isr = new InputStreamReader(in, "utf-8");
			BufferedReader bufReader = new BufferedReader(isr);
			StringBuffer buffer1 = new StringBuffer();
			String rs = null;
			// Response lines are joined with "\n" before decryption, so the decrypted text must be
			// a single JSON object.
			while ((rs = bufReader.readLine()) != null) {
				buffer1.append(rs + "\n");
			}

			String resultTmp = buffer1.toString();
			String decode = Des3.decode(resultTmp);//解密

			LogUtil.d(TAG, "upload response " + decode);
			JSONObject describeObj = new JSONObject(decode);
			String resultCode = describeObj.optString("result");
			// Success needs two checks: an outer result of 0, 000 or 4008, then an inner body
			// result of 000 or success. Any other combination leaves result null. Codes 1002, 2000
			// and 102 also show a message to the user.
			if(("0".equals(resultCode))||("000".equals(resultCode))||("4008".equals(resultCode))){
				JSONObject bodyObj = describeObj.optJSONObject("body");
				if(bodyObj!=null){
					resultCode = bodyObj.optString("result");
					if(("000".equals(resultCode))||("success".equals(resultCode))){
						result = bodyObj.optString("savePath");
					}
				}
			}else if(("1002").equals(resultCode)){
				ToastUtil.showMessage("图片上传失败，客户端参数错误或不完整，错误码1002");
			}else if(("2000").equals(resultCode)){
				ToastUtil.showMessage("图片上传失败，用户不存在，错误码2000");
			}else if(("102").equals(resultCode)){
				ToastUtil.showMessage("图片上传失败，更新数据失败，错误码102");
			}

			if (dos != null)
				dos.flush();
			
			conn.disconnect(); // 断开连接
			IoUtils.closeSilently(dos);
			IoUtils.closeSilently(fin);
			
		} catch (SocketException e) {
			e.printStackTrace();
			conn.disconnect(); // 断开连接
			IoUtils.closeSilently(dos);
			IoUtils.closeSilently(fin);
			// The retry reopens the connection and the file from the start, so no partial upload
			// carries over.
			if(num+1<UPLOAD_NUM) {
				result = uploadFile(pathOfPicture, isauthenticationServer, typeStr, num+1);
			}
		} catch (EOFException e) {
			e.printStackTrace();
			conn.disconnect(); // 断开连接
			IoUtils.closeSilently(dos);
			IoUtils.closeSilently(fin);
			if(num+1<UPLOAD_NUM) {
				result = uploadFile(pathOfPicture, isauthenticationServer, typeStr, num+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "upload fail");
			result = "";
		}
		return result;
	}
	
	private static void notifyProgress(String pathOfPicture, int progress) {
		LogUtil.d(TAG, String.format("%s - %d", pathOfPicture, progress));
	}
	
	/**
	 * Returns the path of a downscaled JPEG copy, or null when the source cannot be decoded.
	 */
	private static String compressFile(String file, int height, int width) {
		String path = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		// The division is done in integers. For a 4000x3000 photo this gives max(3000/600,
		// 4000/600) = max(5, 6) = 6. An image smaller than 600 on both sides gives 0, which
		// BitmapFactory treats as no subsampling.
		double sampleSize = Math.max(options.outHeight / height, options.outWidth / width);

		options.inSampleSize = (int) Math.floor(sampleSize);

		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		if(bitmap == null) {
			return null;
		} else { 
			// 将缩小后的图片以JPEG格式保存到临时文件
			path = file + "_upload_temp";
			File uploadTemp = new File(path);
			OutputStream fos = null;
			try {
				// An existing leftover is deleted, and the FileOutputStream below then creates the
				// file again.
				if(uploadTemp.exists()) {
					uploadTemp.delete();
				} else {
					uploadTemp.createNewFile();
				}
				fos = new FileOutputStream(uploadTemp);
				// Quality 80 JPEG is used whatever the source format was. If this fails, the path
				// is still returned, and the caller only checks that the file exists.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeSilently(fos);
			}
		}
		return path;
	}
}
