package com.calnovex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class File {
	
	/*This method will open a textfile within the assets folder and store its lines, each ended by a line break, in one String*/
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
	            // readLine drops line breaks, so each line gets one back: "a\nb" is returned as
	            // "a\nb\n", and a line comment or directive in a shader ends with its line.
	            body.append(nextLine).append('\n');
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
