/*
 * Shows a wallpaper browser: a thumbnail Gallery picks an index, and a downsampled preview of the
 * matching full image fills the ImageView. The static posi and res_id hold the chosen index and
 * resource id, so they survive activity recreation within the process and are shared by the
 * gallery click handler, the swipe handler and the menu actions. If gallery setup throws, the
 * activity falls back to a fullscreen preview where horizontal flings step through the images. The
 * menu either saves the current image as a JPEG on external storage or sets it as the device
 * wallpaper.
 */
package com.dalmelix.liverpool.fc.wallpaper.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends Activity {		
	
	ImageView imageView;
	private Bitmap mBitmap;
	private Gallery gallery;
	private static int res_id;
	private static int posi;
	private ImageAdapter ia;
	private Bitmap preview_bitmap;		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		// The static options object is shared by every preview decode, so it must be configured
		// before the first decodeResource call; inSampleSize 2 halves each dimension, so a
		// 1000x800 image decodes to 500x400, a quarter of the pixels.
		options.inSampleSize=2;		

		try 
		{			
			imageView = findViewById(R.id.ImageView01);	
			gallery = findViewById(R.id.gallery);
			ia = new ImageAdapter(this);
			gallery.setAdapter(ia);

			// A nonzero res_id means an image was chosen earlier in this process, so the gallery
			// selection and preview are restored instead of showing the first image.
			if (res_id!=0) 
			{
				gallery.setSelection(posi);
				preview_bitmap = BitmapFactory.decodeResource(getResources(), res_id, options);
				imageView.setImageBitmap(preview_bitmap);
			}		
			else{
				preview_bitmap = BitmapFactory.decodeResource(getResources(), IMAGE_IDS_FULL[0], options);
				imageView.setImageBitmap(preview_bitmap);				
			}

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					// The old preview is recycled before the new one is decoded so that only one
					// sampled preview bitmap holds pixel memory at a time.
					if (preview_bitmap!=null) 
					{
						preview_bitmap.recycle();
					}
					posi = position;					
					// The gallery position indexes IMAGE_IDS_FULL directly, which relies on both
					// arrays listing the images in the same order.
					res_id = IMAGE_IDS_FULL[position];		
					preview_bitmap = BitmapFactory.decodeResource(getResources(), res_id, options);												
					imageView.setImageBitmap(preview_bitmap);
				}
			});

		} 
		catch (Exception e) 
		{
			/* hide status bar */        
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Reached if any step of the gallery setup throws; from here the preview alone is
			// shown and swipes replace the gallery.
			Toast.makeText(MainActivity.this,"Swipe Right/Left" , Toast.LENGTH_SHORT).show();			

			/* gesture start */
			final GestureDetector gdt = new GestureDetector(new GestureListener());        	 		    
			/* gesture end */ 

			if (res_id==0) 
			{
				// Defaults to the first full image when nothing was chosen yet in this process.
				res_id = IMAGE_IDS_FULL[0];					
			}	        			
			preview_bitmap = BitmapFactory.decodeResource(getResources(), res_id, options);    					
			// The view is looked up again because the exception may have been thrown before the
			// first lookup assigned it.
			imageView = findViewById(R.id.ImageView01);			
			imageView.setImageBitmap(preview_bitmap);

			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {            
					gdt.onTouchEvent(event);
					// Returning true claims the touch stream, so the detector also receives the
					// move and up events it needs to recognise a fling.
					return true;
				}
			});		
		}

	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu. This adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case R.id.menu_save:
			if (mBitmap!=null) {  mBitmap.recycle();  }
			// Decoded without the shared options, so the saved file keeps the image's full
			// resolution rather than the half-size preview.
			mBitmap = BitmapFactory.decodeResource(getResources(), IMAGE_IDS_FULL[posi]);
			// The file name embeds the integer resource id, so saving the same image twice writes
			// to the same file.
			String filename = "liverpool_"+IMAGE_IDS_FULL[posi]+".jpg";       
			File sd = Environment.getExternalStorageDirectory();
			String full_path = sd.getAbsolutePath() +"/LiverpoolWallpapers/";			
			File folder = new File(full_path);
			// mkdirs creates any missing parent folders and does nothing when the folder already
			// exists.
			folder.mkdirs(); 			
			File dest = new File(folder, filename);			
			try 
			{				
				FileOutputStream out = new FileOutputStream(dest);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);				
				out.close();
				Toast.makeText(this, "Saved in Folder "+full_path, Toast.LENGTH_SHORT).show();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
			}
			return true;

		// set wallpaper
		case R.id.menu_set_wallpapaer:
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);                  
			try 
			{
				// The wallpaper is read straight from the full-size resource, independent of the
				// sampled preview bitmap.
				wallpaperManager.setResource(IMAGE_IDS_FULL[posi]);	           
				Toast.makeText(this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
			} 
			catch (Exception e) 
			{
				Toast.makeText(this, "error setting wallpaper", Toast.LENGTH_SHORT).show();
			}  

			return true;

		default:										
			return super.onOptionsItemSelected(item);
		}		
	}	

	/**
	 * Turns horizontal flings into index steps that wrap around both ends of IMAGE_IDS_FULL.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {    	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {                    
			// right to left swipe . . .

			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{
				// Fling left                        

				if (posi==IMAGE_IDS_FULL.length-1) 
				{
					// Flinging left on the last image, index 44 of 45, wraps to index 0.
					posi = 0;
				}
				else {
					posi++;
				}

				if (preview_bitmap!=null)
				{
					preview_bitmap.recycle();
				}		
				res_id = IMAGE_IDS_FULL[posi];		        						
				preview_bitmap = BitmapFactory.decodeResource(getResources(), res_id, options);							 
				imageView.setImageBitmap(preview_bitmap);

			} else if  (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)  
			{
				// Fling right
				if (posi==0) 
				{
					// Flinging right on the first image wraps to the last index, 44.
					posi = IMAGE_IDS_FULL.length-1;
				}
				else {
					posi--;
				}

				if (preview_bitmap!=null)
				{
					preview_bitmap.recycle();
				}		
				res_id = IMAGE_IDS_FULL[posi];        								
				preview_bitmap = BitmapFactory.decodeResource(getResources(), res_id, options);							 
				imageView.setImageBitmap(preview_bitmap);
			}    

			// Returning false whether or not a fling was handled does not affect onTouch, which
			// always returns true itself.
			return false;
		}    	
	}    	


	/**
	 * Compared against differences of MotionEvent x positions, in pixels; the velocity threshold
	 * is in pixels per second as reported by GestureDetector.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_THRESHOLD_VELOCITY = 160;

	/**
	 * Full-size images in the same order as the adapter's thumbnails, so one index selects
	 * matching entries in both.
	 */
	int[] IMAGE_IDS_FULL = {		
			R.drawable.fliv_1,
			R.drawable.fliv_5,

			R.drawable.fliv_3,
			R.drawable.fliv_4,		
			R.drawable.fliv_2,	

			R.drawable.fliv_6,
			R.drawable.fliv_7,
			R.drawable.fliv_8,
			R.drawable.fliv_9,
			R.drawable.fliv_10,
			R.drawable.fliv_11,
			R.drawable.fliv_12,
			R.drawable.fliv_13,
			R.drawable.fliv_14,
			R.drawable.fliv_15,
			R.drawable.fliv_16,
			R.drawable.fliv_17,
			R.drawable.fliv_18,
			R.drawable.fliv_19,
			R.drawable.fliv_20,
			R.drawable.fliv_21,
			R.drawable.fliv_22,
			R.drawable.fliv_23,
			R.drawable.fliv_24,
			R.drawable.fliv_25,
			R.drawable.fliv_26,
			R.drawable.fliv_27,
			R.drawable.fliv_28,
			R.drawable.fliv_29,
			R.drawable.fliv_30,
			R.drawable.fliv_31,
			R.drawable.fliv_32,
			R.drawable.fliv_33,
			R.drawable.fliv_34,
			R.drawable.fliv_35,
			R.drawable.fliv_36,
			R.drawable.fliv_37,
			R.drawable.fliv_38,
			R.drawable.fliv_39,
			R.drawable.fliv_40,
			R.drawable.fliv_41,
			R.drawable.fliv_42,
			R.drawable.fliv_43,
			R.drawable.fliv_44,
			R.drawable.fliv_45

	};

	/**
	 * Supplies thumbnail views to the Gallery; only the position is shared with the activity,
	 * which maps it to the full image itself.
	 */
	private static class ImageAdapter extends BaseAdapter {    	

		private Context context;

		private ImageAdapter(Context context) {
			this.context = context;     
		}

		private int[] IMAGE_IDS = {
				R.drawable.liv_1,
				R.drawable.liv_5,

				R.drawable.liv_3,
				R.drawable.liv_4,
				R.drawable.liv_2,

				R.drawable.liv_6,
				R.drawable.liv_7,
				R.drawable.liv_8,
				R.drawable.liv_9,
				R.drawable.liv_10,
				R.drawable.liv_11,
				R.drawable.liv_12,
				R.drawable.liv_13,
				R.drawable.liv_14,
				R.drawable.liv_15,
				R.drawable.liv_16,
				R.drawable.liv_17,
				R.drawable.liv_18,
				R.drawable.liv_19,
				R.drawable.liv_20,
				R.drawable.liv_21,
				R.drawable.liv_22,
				R.drawable.liv_23,
				R.drawable.liv_24,
				R.drawable.liv_25,
				R.drawable.liv_26,
				R.drawable.liv_27,
				R.drawable.liv_28,
				R.drawable.liv_29,
				R.drawable.liv_30,
				R.drawable.liv_31,
				R.drawable.liv_32,
				R.drawable.liv_33,
				R.drawable.liv_34,
				R.drawable.liv_35,
				R.drawable.liv_36,
				R.drawable.liv_37,
				R.drawable.liv_38,
				R.drawable.liv_39,
				R.drawable.liv_40,
				R.drawable.liv_41,
				R.drawable.liv_42,
				R.drawable.liv_43,
				R.drawable.liv_44,
				R.drawable.liv_45

		};

		@Override
		public int getCount() {
			return IMAGE_IDS.length;
		}

		@Override
		public Object getItem(int position) {
			return IMAGE_IDS[position];

		}

		@Override
		public long getItemId(int position) {
			// The resource id doubles as the stable item id, so the id passed to onItemClick is
			// the thumbnail's resource id.
			return IMAGE_IDS[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view already has its layout set, so only new views get the 120 by 120
			// pixel gallery size.
			if (convertView == null) {
				imageView = new ImageView(this.context);
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
				imageView.setAdjustViewBounds(true);				
			} else {
				imageView = (ImageView) convertView;
			}
			// Each bind decodes the thumbnail resource afresh at full size, without the shared
			// sampling options.
			Bitmap gallery_bitmap = BitmapFactory.decodeResource(context.getResources(), IMAGE_IDS[position]);
			imageView.setImageBitmap(gallery_bitmap);			
			return imageView;
		}
	}

	static final BitmapFactory.Options options = new BitmapFactory.Options();


	@Override
	protected void onDestroy() 
	{
		// Both bitmaps this activity owns are recycled here; the adapter's thumbnails are left to
		// the views that show them.
		if(mBitmap != null){  mBitmap.recycle(); }
		if(preview_bitmap != null){ preview_bitmap.recycle(); }		
		super.onDestroy();
	} 
	
	
}
