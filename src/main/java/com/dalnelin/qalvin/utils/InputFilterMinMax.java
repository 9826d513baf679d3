package com.dalnelin.qalvin.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit when the text it would leave is not a number within min..max. Clearing the
 * field is allowed.
 */
public class InputFilterMinMax
	implements InputFilter
{
	float min;
	float max;

	public InputFilterMinMax(String min,String max)
	{
		this.min = Float.parseFloat(min);
		this.max = Float.parseFloat(max);
	}

	public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend)
	{
		String result = dest.subSequence(0,dstart).toString() + source.subSequence(start,end) + dest.subSequence(dend,dest.length());
		if(result.length()==0){
			return null;
		}
		try{
			float value = Float.parseFloat(result);
			if(value>=min && value<=max){
				return null;
			}
		}catch(NumberFormatException e){}
		return "";
	}
}
