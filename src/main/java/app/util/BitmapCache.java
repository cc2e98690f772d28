/*
 * Lazily sets up a cache size and a single LruCache on the first call, and all later calls share
 * them. Lookups are keyed on the full Base64 string, so a repeated string skips decoding.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 解码 Base64 图片，并用 LruCache 缓存解码结果
 */
public class BitmapCache{
	private static int maxCacheKb = 0;
	private static LruCache<String, Bitmap> memoryCache;


	public static Bitmap decodeBitmap(String base64Data) {
		if(maxCacheKb == 0)
		{
			long		maxCacheSize	= Runtime.getRuntime().maxMemory();
			// The budget is an eighth of the heap limit, in KB; for example, a 256 MB limit gives
			// 262144 KB / 8 = 32768 KB.
			maxCacheKb = (int) ((maxCacheSize/1024)/8);
		}
		if(memoryCache == null)
		{
			memoryCache		= new LruCache<String, Bitmap>(maxCacheKb) {
				@Override
				public int sizeOf(String key, Bitmap bitmap) {
					// Sizes are counted in KB to match the unit of the budget.
					return bitmap.getByteCount()/1024;
				}
			};
		}
		InputStream is = null;
		Bitmap bmp=null;
		try {
			bmp	= memoryCache.get(base64Data);
			if(bmp!=null) return bmp;
			byte[] decodeByte	= android.util.Base64.decode(base64Data,0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[5*1024*1024];
			is  = new ByteArrayInputStream(decodeByte);
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
			bmp 				= softReference.get();
			softReference.clear();
			memoryCache.put(base64Data,bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A garbage collection is requested after every call, including cache hits, because
			// the finally block runs even on the early return.
			System.gc();
		}

		return bmp;
	}

}
