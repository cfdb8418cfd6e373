package com.calnovex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class File {
	
	/*This method will open a textfile within the assets folder and store its lines joined into one String*/
	public static String readTextFileFromAssets(final Context context, final String fileName) throws Exception
	{
	    final StringBuilder body = new StringBuilder();
	    BufferedReader fileReader = null;
	    Exception readError = null;
	    
	    try {    	
	    	// No charset is given, so the platform default decodes the file.
	    	fileReader =  new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
	        String nextLine;
	        
	        while ((nextLine = fileReader.readLine()) != null) {
	            // readLine drops line breaks, so "a\nb" is returned as "ab".
	            body.append(nextLine);	            
	        }  
	    }
	    catch (Exception e)
	    {
	        Log.e("ERROR", "Reading shaderfile failed!", e);
	        // Recorded so that a later close failure is only logged, not thrown, while this read
	        // error propagates.
	        readError = e;
	        throw e;
	    }
	    finally {
	    	if (fileReader != null) {
	    		try {
	    			fileReader.close();
	    		} catch (Exception e) {
	    			Log.e("ERROR", "Closing shaderreader failed!", e);
	    			// A failed close must not hide the original read error
	    			if (readError == null) {
	    				throw e;
	    			}
	    		}
	    	}
		}
	 
	    // An empty file gives an empty string.
	    return body.toString();
	}
}
