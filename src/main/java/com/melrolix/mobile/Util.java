package com.melrolix.mobile;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Util {
	// Loads an image resource; returns null if the path is null or loading fails
	public static Image getImage(String ImgPath) throws IOException {

		Image image = null;
		if (ImgPath != null) {

			try {
				image = Image.createImage(ImgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return image;
	}
	
	/**
	 * Splits on splitchar and returns null when the input is blank. For example, "a,b," split on
	 * ',' gives "a", "b" and "".
	 */
	public static Vector StrList(String converStr,char splitchar){
		if(!converStr.trim().equals("")){
			Vector strVector= new Vector();
			int j=0;
			for(int i=0;i<converStr.length();i++){
				if(converStr.charAt(i)==splitchar){
					// drop a '\r' preceding the separator (\r\n line endings)
					if(i>0 && converStr.charAt(i-1)=='\r')
						strVector.addElement(converStr.substring(j,i-1));
					else
						strVector.addElement(converStr.substring(j,i));
					j=i+1;
				}
				
				// At the last index, the text after the final separator is added, so a trailing
				// separator yields an empty last element.
				if(i==(converStr.length()-1))
					strVector.addElement(converStr.substring(j,i+1));
			}//for
			return strVector ;
		}
		return null;
	}
	
	public static Vector StrList(String converStr,String splitStr){
		if(!converStr.trim().equals("")){
			Vector strVector= new Vector();
			int j=0;
			String temp = null;
			for(int i=0;i<converStr.length()-splitStr.length();i++){
			    temp = "";
			    for(int k =0;k<splitStr.length();k++){
			    	temp = temp + converStr.charAt(i+k);	
			    }
				if(i>=j && temp.equals(splitStr)){
					// Each piece keeps its separator at the end, so "a--b" split on "--" gives
					// "a--" and "b".
					strVector.addElement(converStr.substring(j,i+splitStr.length()));
					j = i+splitStr.length();
				}
			}//for
			// the text after the last separator: the whole string when it is no longer than the separator
			strVector.addElement(converStr.substring(j));
			return strVector ;
		}
		return null;
	}
	
	
}
