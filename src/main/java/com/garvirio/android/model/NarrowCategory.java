/*
 * Serializable filter entry that can nest subItemList children; equality and hash use only cid, so
 * entries with the same cid but a different group or key count as equal.
 */
package com.garvirio.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @note 搜寻筛选框项
 */
public class NarrowCategory implements Serializable{

	public String cid="";
	public String group="";
	public String key="";
	public String display_text;
	public String count;
	public ArrayList<NarrowCategory> subItemList = new ArrayList<NarrowCategory>();
	public boolean is_selected = false; //选中当前网页
	public boolean is_focused = false;	//选中当前bar
	
	@Override
	public boolean equals(Object o) {
		if(o==null){
			return false;
		}
		if(this == o){
			return true;
		}
		if(!(o instanceof NarrowCategory)){
			return false;
		}
		NarrowCategory other = (NarrowCategory)o;
		// cid starts empty; if it is set to null, equals and hashCode throw.
		return cid.equals(other.cid);
	}
	
	@Override
	public int hashCode() {
		return cid.hashCode();
	}
	
	@Override
	public String toString() {
		// Returns Object's default text, not cid.
		return super.toString();
	}
}
