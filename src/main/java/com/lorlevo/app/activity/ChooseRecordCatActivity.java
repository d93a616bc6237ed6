/*
 * Builds a category picker from a JSON array string passed in the "jsonDate" extra. Every
 * key/value pair of every object becomes a RecordCatInfo: single-character keys are group types,
 * and longer keys are selectable items. Both lists are sorted by numeric id. Each item is linked
 * to its group through the first character of its id, and the items are shown in a sticky-header
 * list. Tapping an item returns it as "RecordCat" with RESULT_OK.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.lorlevo.app.adapter.RecordCatAdapter;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.widget.stickylistheaders.StickyListHeadersListView;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择录音类别
 */
public class ChooseRecordCatActivity extends BaseActivity implements OnItemClickListener{

	private String jsonDate;
	private List<RecordCatInfo> recordCatType = new ArrayList<RecordCatInfo>();
	private List<RecordCatInfo> recordCatItem = new ArrayList<RecordCatInfo>();
	private StickyListHeadersListView stickyList;
	private RecordCatAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_recordcat);
		// Read before initView, because getRecordCat parses this string while the view is being
		// set up.
		jsonDate = getIntent().getStringExtra("jsonDate");
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		stickyList.setOnItemClickListener(this);
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		
		// Must run before the adapter is built, since it fills recordCatItem, which the adapter
		// displays.
		getRecordCat();
		adapter = new RecordCatAdapter(this, recordCatItem);
		stickyList.setAdapter(adapter);
	}
	
	private void getRecordCat() {
		try {
			JSONArray datas = new JSONArray(jsonDate);    
	        for(int i = 0; i < datas.length(); i++){
	            JSONObject object = (JSONObject)datas.get(i);
	            Iterator<String> it = object.keys();
	            while (it.hasNext()) {
	                String key = it.next();
	                String value = object.getString(key);
	                // Key length decides the role: for example, "2" becomes a type and "203"
	                // becomes an item.
	                if (key.length() == 1) {
	                	recordCatType.add(new RecordCatInfo(key, value));
					}else {
						recordCatItem.add(new RecordCatInfo(key, value));
					}
	            }
	        }
	        MyComparator comp = new MyComparator();
	        Collections.sort(recordCatType, comp);
	        Collections.sort(recordCatItem, comp);
	        
	        for (int i = 0; i < recordCatItem.size(); i++) {
	        	RecordCatInfo item = recordCatItem.get(i);
	        	// For example, id "203" gives typeId "2". Its name comes from recordCatType index
	        	// 1, the second type after sorting. This only lines up when the sorted type ids
	        	// run 1, 2, 3 and so on without gaps.
	        	String typeId = item.getId().substring(0, 1);
	        	item.setTypeId(typeId); // 获取录音类型ID
	        	item.setTypeName(recordCatType.get(Integer.parseInt(typeId)-1).getName()); // 获取录音类型Name
	        }
		} catch (Exception e) {
			// Any failure, such as malformed JSON or a non-numeric id, stops parsing. The lists
			// keep whatever was added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Orders entries by the integer value of their id rather than by string, so "10" sorts after
	 * "9".
	 */
	class MyComparator implements Comparator{  
		public int compare(Object o1, Object o2) {    
		    if (o1 == null || o2 == null)  
		       return 0;    
		    RecordCatInfo newb1 = (RecordCatInfo)o1;    
		       RecordCatInfo newb2 = (RecordCatInfo)o2;  
		       return Integer.parseInt(newb1.getId()) > Integer.parseInt(newb2.getId())?1:-1;   
		}  
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Position indexes recordCatItem directly, because that same list backs the adapter.
		intent.putExtra("RecordCat", recordCatItem.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
