/*
 * Renders small PNG images of white text, optionally over a bitmap read from the app assets, and
 * caches them under /beta/res/ on external storage. getPercNotifyImage is the on-demand path: it
 * maps a level and colour to a cached file, draws the image once through createOneImage when the
 * file is absent, then decodes it from disk. createAllImages writes a fixed batch of samples and
 * then ends the process. Both paths drop a .nomedia marker into directories they create so
 * Android's media scanner skips the images.
 */
package com.ac19.beta;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Builds the PNG images used by the notifications and caches them on external storage.
 */
public class CreateBetaResource {

	public static final String DIR_PERC_BLACK="pb/";
	public static final String DIR_PERC_WHITE="pw/";
	private static final String PNG=".png";
	
	public static final int NOTIFY_TYPE_PERC=0;
	public static final int NOTIFY_TYPE_ETA=1;
	public static final int NOTIFY_TYPE_TIME=2;

	public static final int NOTIFY_COLOR_BLACK=0;
	public static final int NOTIFY_COLOR_WHITE=1;

	
	private static final int HP_H=38;
	private static final int HP_L=25;
	
	private static final int WP_H=38;
	private static final int WP_L=25;
	
	private static final int WP100_H=60;
	private static final int WP100_L=50;
	
	private static final int W_H=70;
	private static final int W_L=46;
	
	private static final int H_H=38;
	private static final int H_L=25;
	/**
	 * Source of both the optional top bitmap and the Roboto font used by createOneImage.
	 */
	private AssetManager assets;
	
	
	public CreateBetaResource(AssetManager a){
		assets=a;
	}
	
	public static void main(String[] args) {
	}

	/**
	 * Creates a fixed set of sample images under /beta/res/ on external storage, then exits the process.
	 */
	public void createAllImages(){
		
		System.out.println("Create beta resource Ver. 0.0");
		int width,width100,width2ETA,height;

		
		// Sample outputs and the .nomedia marker both live in the same /beta/res/ directory.
		File sdCardDir = Environment.getExternalStorageDirectory(); //Get Path to External Storage (SD card)
		String  targetPath=sdCardDir+"/beta/res/";
		File targetDir = new File(sdCardDir, "/beta/res/");
		targetDir.mkdirs();
		
		try {
		    new File(targetDir + "/.nomedia").createNewFile();
		} catch (Exception e) {
		    Log.d( "createBetaResource", "Unable to create .nomedia file on " + targetDir + ": " + e.getMessage() );
		}
		

		width=70;
		width2ETA=38;
		width100=60;
		height=width2ETA;
		createOneImage("img/greenBolt.png", width,height, "24.00",30,targetPath+"w2_hrobBC"+PNG);
		
		width=38;
		height=38;
		createOneImage(null,width,height, "8%",20,targetPath+"PERC8"+PNG);
		createOneImage(null,width,height, "88%",20,targetPath+"PERC88"+PNG);
		createOneImage(null,width100,height, "100%",24,targetPath+"PERC100"+PNG);

		
		System.out.println("fine");
		// Terminates the whole VM once the batch is written, so nothing runs after this call.
		System.exit(0);
			
	}


	/**
	 * Returns the percentage notification image, creating and caching it first if missing.<br>
	 * @param percLevel
	 * @param notifyColor
	 * @return
	 */
	public Bitmap getPercNotifyImage(int percLevel,int notifyColor){
		
		Environment.getExternalStorageDirectory();
		
		StringBuilder sb=new StringBuilder(Environment.getExternalStorageDirectory().toString());
		sb.append("/beta/res/");
		if (notifyColor==NOTIFY_COLOR_BLACK)
			sb.append(DIR_PERC_BLACK);
		else
			sb.append(DIR_PERC_WHITE);
			
		// Captured before the file suffix is appended, because the same builder is extended below
		// into the full file name.
		String targetDirS=sb.toString();
		
		String suff;
		
		// Pads the level to three digits so names stay fixed-width, e.g. 8 gives 008.png, 42 gives
		// 042.png and any level of 100 or more gives 100.png.
		if (percLevel<10)
			suff="00"+percLevel;
		else if (percLevel<100)
			suff="0"+percLevel;
		else
			suff="100";

		sb.append(suff).append(PNG);
		String targetFileName=sb.toString();
		
		if (!new File(targetFileName).exists()){
			// non esiste: lo creo
			File targetDir = new File(targetDirS);
			// The .nomedia marker is written only when the directory is newly made, not on every
			// cache miss.
			if (!targetDir.exists()){
				targetDir.mkdirs();
				try {
				    new File(targetDir + "/.nomedia").createNewFile();
				} catch (Exception e) {
				    Log.d( "createBetaResource", "Unable to create .nomedia file on " + targetDir + ": " + e.getMessage() );
				}
				
				
			}
			
			
			int width,width100,height;
			
			width=38;
			width100=60;
			height=38;
			int fontSize=20;
			// Levels of 100 or more get the wider 60 px canvas and a font 4 points larger so the
			// four-character label fits.
			if (percLevel<100)
				createOneImage(null,width,height, "" + percLevel+"%",fontSize,sb.toString());
			else
				createOneImage(null,width100,height, "" + percLevel+"%",fontSize+4,sb.toString());

			
		}
		
		// Decodes the cached file on every call; if image creation failed and left no readable
		// file, BitmapFactory returns null.
		Bitmap btm = BitmapFactory.decodeFile(targetFileName);
		
		return btm;
		
	}

	
	/***
	 * create one image
	 */
	private void createOneImage(String srcImageTop, int w,int h, String wmText, float wmTextSize, String targetImagename){
		try {
			
			Bitmap.Config conf=Bitmap.Config.ARGB_8888;
			Bitmap bmp = Bitmap.createBitmap(w, h, conf);
			Canvas canvas = new Canvas(bmp);

			// The top bitmap is centred horizontally and placed 2 px below the top edge, e.g. a 50
			// px image on a 70 px canvas gets shiftX 10.
			if (srcImageTop!=null){
				InputStream ims = assets.open(srcImageTop);
			    Bitmap src= BitmapFactory.decodeStream(ims);
			    ims.close();
			    int shiftX=(w-src.getWidth())/2;
			    canvas.drawBitmap( src, shiftX, 2, null );
			}
			
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			Typeface tf=Typeface.createFromAsset(assets, "fonts/Roboto-BoldCondensed.ttf");
			paint.setTypeface(tf);
			paint.setTextSize(wmTextSize);			
			int heightInterPerc=2;
			int widthInterPerc=w/2;
			
			// With CENTER alignment the text is centred on x = w/2, and its baseline sits 2 px
			// above the bottom edge, e.g. y = 36 for a 38 px canvas.
			canvas.drawText(wmText, widthInterPerc, h-heightInterPerc, paint);
			
			FileOutputStream out = new FileOutputStream(new File(targetImagename));
			// Quality 100 is passed to the PNG encoder and the file is overwritten if present; any
			// failure in this method is only printed, so the caller sees no error.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
		}catch (Exception g){
			g.printStackTrace();
		}
		
	}
	
	
	
	public void test(){
		
		// Covers each padding branch: two digits (98, 99, 88, 10), one digit (0) and the 100 case.
		getPercNotifyImage(98,NOTIFY_COLOR_WHITE);
		getPercNotifyImage(99,NOTIFY_COLOR_WHITE);
		getPercNotifyImage(0,NOTIFY_COLOR_WHITE);
		getPercNotifyImage(10,NOTIFY_COLOR_WHITE);
		getPercNotifyImage(88,NOTIFY_COLOR_WHITE);
		getPercNotifyImage(100,NOTIFY_COLOR_WHITE);
		
	}
	
	
}
