/*
 * Base list adapter that keeps the shown list (list) apart from a backup (testList), filled only
 * with serialized deep copies once setIsDeepCopy(true) is set. Adds, edits and removals change
 * list and, in deep-copy mode, mirror the change into testList, then call notifyDataSetChanged.
 * searchrList rebuilds list by filtering testList's maps on one key, and initList restores list
 * from a fresh copy of testList, so a filter can be undone without losing the data.
 */
package com.example.g;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public abstract class MyBaseAdapter<E> extends BaseAdapter {
	public LayoutInflater mInf;	
	public List<E> list;
	/****************适配器监视方法的原理***********
	 * 1、先建两个数组，来储存原始数据
	 * 2、只修改数据，界面根据数组取，
	 * 3、在增加数据、删除数据、清空数据的方法里面，对数据进行改变，刷新界面
	 * 4、*监听的方法
	 * 	1、在activity页调用响应方法，
	 * 	2、从新赋值数组，不改变原始数据，在对赋值后的数据进行排序查询等
	 * 5、* 恢复的方法
	 * 	1、在activity页调用恢复的方法
	 * 	2、恢复数据组的备份
	 */
	public List<E> testList;						//用于存储初始集合的备份
	public Activity context;					


	
	
	/**
	 * When false, this class never assigns testList, so searchrList and initList do nothing.
	 */
	private boolean isDeepCopy;		//是深度复制

	/**
	 * 
	 * @param isDeepCopy 是进行深度复制还是普通复制
	 * （深度复制：集合通道结构存储类型如下：(list<map>||<map>map)<list>||<list<list>>||Set>等.
	 *  普通复制：集合通道结构存储类型如下：<String>等） 必须是可序列化的
	 */
	public void setIsDeepCopy(boolean isDeepCopy) {
		this.isDeepCopy = isDeepCopy;
	}
	/**
	 * 添加更多的数据,并且刷新界面
	 */
	public void addLie(List<E> list) {
		
		if(list == null || list.size() == 0){ MyDialog.showTextToast("暂无更多数据", context); return;}
		
		if (isDeepCopy) {
			// 深度拷贝
			try {
				// The backup gets its own copies, so later edits to shown objects do not reach it;
				// if serialization fails the error is only printed and list still grows.
				testList.addAll(deepCopy(list));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
				
		this.list.addAll(list);
		notifyDataSetChanged();

	}
	/**
	 * 赋值，如果传入的是null，保留当前的集合，并且刷新
	 */
	public void assLie(List<E> list) {
		if(list == null || list.size() == 0) MyDialog.showTextToast("暂无数据", context);
		// A null list keeps the current one, yet assLieComplete and the refresh still run; an
		// empty list replaces it after the toast.
		if(list != null) this.list = list;
		if(list != null && isDeepCopy){
		try {
				testList = deepCopy(list);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after list and testList are replaced and before the refresh.
		assLieComplete();
		notifyDataSetChanged();
	}
	/**
	 * 赋值，如果传入的是null，保留当前的集合，只改变当前显示的list，不改变备份
	 */
	public void assTemLie(List<E> list) {
		if(list == null || list.size() == 0) MyDialog.showTextToast("暂无数据", context);
		if(list != null) this.list = list;
		notifyDataSetChanged();
	}
	protected void assLieComplete() {
	}
	public void initList(){
		if(testList != null && testList.size() > 0 & isDeepCopy){
			try {
				list = deepCopy(testList);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}
	}
	public List<E> getList() {
		return list;
	}
	/**
	 * 清空当前显示内容，深度复制时同时清空备份数组，刷新界面
	 */
	public void revem() {
		list.clear();
		if(isDeepCopy) testList.clear(); 
		notifyDataSetChanged();
	}
	public void addMap(E map,int position) {
		list.add(position, map);
		if(isDeepCopy) testList.add( map);
		notifyDataSetChanged();
	}
	public void modifyMap(E map,int position) {
		// Insert, then remove the old element one slot later: [a,b,c] with position 1 becomes
		// [a,x,b,c], then [a,x,c].
		list.add(position, map);
		list.remove(position + 1);
		if(isDeepCopy) {
			testList.add(position, map);
			testList.remove(position + 1);
		}
		notifyDataSetChanged();
	}
	/**
	 * 将集合中指定位置的对象删除
	 */
	public void revem(int position) {
		E e = list.remove(position);
		// The backup is matched by equals, not by index, so its first equal element is removed;
		// maps compare by content.
		if(isDeepCopy) testList.remove(e);
		notifyDataSetChanged();
	}
	/**
	 * 查询自己的集合,刷新界面
	 */
	public void searchrList(String ser,String key,int type) {
		if(list == null || testList == null) return;
		// An empty backup goes on only in deep-copy mode, leaving list empty.
		if(testList.size() == 0 & !isDeepCopy) return;
		list.clear();
		for (int i = 0; i < testList.size(); i++) {
			if(type == MyAdapterType.mapSS)
			{
				Map<String, String> testmap = (Map<String, String>) testList.get(i);
				// Empty maps always pass; otherwise the key's value must contain ser, e.g. key
				// name and ser li keep {name=Alice}.
				if(testmap.size() == 0) {list.add(testList.get(i)); continue;}
				if (testmap.get(key).contains(ser)) {list.add(testList.get(i));}
			}
			else if(type == MyAdapterType.mapSO)
			{
				Map<String, Object> testmap = (Map<String, Object>) testList.get(i);
				if(testmap.size() == 0) {list.add(testList.get(i)); continue;}
				if(testmap.get(key) == null) continue;
				if(MyData.mToString(testmap.get(key)).contains(ser)){ list.add(testList.get(i)); }
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 深度复制
	 */
	public static <T> List<T> deepCopy(List<T> src) throws IOException,
			ClassNotFoundException {
		// Writes src to an in-memory byte array and reads it back, giving a new list with new
		// element objects; a non-Serializable element throws an IOException.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());

		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List<T>) in.readObject();
	}
}
