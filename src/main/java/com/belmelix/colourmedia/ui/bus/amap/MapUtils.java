/*
 * Static helpers for AMap code: reading a whole stream into memory, converting between the map
 * model LatLng and the search service LatLonPoint (one point or a list), and scaling a bitmap by a
 * factor.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MapUtils {

	/**
	 * 从InputStream读取数据时使用的缓冲区大小（以字节为单位）
	 */
	public static int BUFFER_SIZE = 2048;

	/**
	 * 读取输入流中的全部数据
	 * 
	 * @param input 输入流
	 * @return 读取到的全部字节
	 * @throws IOException 读取失败时
	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		byte[] buffer = new byte[BUFFER_SIZE];
		int length;
		// Loops until read returns -1 at the end of the stream. The stream is not closed here, so
		// the caller still owns it.
		while ((length = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
			output.write(buffer, 0, length);
		}
		return output.toByteArray();
	}

	public static LatLonPoint toLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	public static LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> latLonPoints) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		// Keeps the input order. An empty list gives an empty result.
		for (LatLonPoint latLonPoint : latLonPoints) {
			latLngs.add(toLatLng(latLonPoint));
		}
		return latLngs;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		// Sizes are truncated toward zero: a 75x50 bitmap at scale 0.5 becomes 37x25. A scale that
		// gives a width or height of 0 makes createScaledBitmap throw. Passing true asks for
		// filtering.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}

}
