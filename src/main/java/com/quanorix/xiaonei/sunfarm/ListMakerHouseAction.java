/*
 * Reads the workshop reply. Each key in data.prescription.classA becomes a PrescriptionObject;
 * those priced zero are skipped, and the rest are tagged classA, stored in list and printed. The
 * keys of data.done.classA are collected into a local list. main runs process on the JSON saved in
 * tmp/MakerHouseInfo.json.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 
 * 制造屋列表
 */
public class ListMakerHouseAction extends AbstractAction {

	public ListMakerHouseAction() {
		this.post = "method=manufacture.openfactory&rekoo_killer=${self.id}";
	}
	
	private List<PrescriptionObject> list = new ArrayList<PrescriptionObject>();

	@Override
	public void process(MorphDynaBean result) throws Exception {
		// A reply without data passes null on, and processData then throws NullPointerException.
		processData((MorphDynaBean) result.get("data"));
	}

	private void processData(MorphDynaBean result) throws Exception {
		processPrescription((MorphDynaBean) result.get("prescription"));
		processPrescriptionDone((MorphDynaBean) result.get("done"));
	}

	private void processPrescription(MorphDynaBean result) throws Exception {
		MorphDynaBean classAMorphDynabean = (MorphDynaBean) result.get("classA");
		// Clearing first makes each reply replace the previous list rather than add to it.
		list.clear();
		Set<?> keySet = JsonUtils.toMap(classAMorphDynabean).keySet();
		for (Object o : keySet) {
			PrescriptionObject po = new PrescriptionObject(String.valueOf(o), (MorphDynaBean) classAMorphDynabean.get(String.valueOf(o)));
			if (po.getPrice() == 0) {
				continue;
			}
			po.classname = "classA";
			list.add(po);
		}
		
		for (PrescriptionObject p : list) {
			System.out.println("制造屋: " + p.toString());
		
		}
	}

	private void processPrescriptionDone(MorphDynaBean result) throws Exception {
		Map<?, ?> map = JsonUtils.toMap(result.get("classA"));
		List<String> doneNames = new ArrayList<String>();
		for (Object o: map.keySet()) {
			doneNames.add(String.valueOf(o));
		}
		
	 }
	
	public static void main(String[] args) throws Throwable {
		FileReader fileReader = new FileReader("tmp/MakerHouseInfo.json");
		// The buffer is sized from the file length in bytes, and one read call fills it.
		char[] cbuf = new char[(int)new File("tmp/MakerHouseInfo.json").length()];
		fileReader.read(cbuf);
		fileReader.close();
		String str = new String(cbuf);
		ListMakerHouseAction listMakerHouse = new ListMakerHouseAction();
		MorphDynaBean jsonObject = JsonUtils.jsToJava(str);
		listMakerHouse.process(jsonObject);
	}
}
