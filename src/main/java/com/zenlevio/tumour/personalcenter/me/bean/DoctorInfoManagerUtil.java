/*
 * Splits strings of the form name^id into a doctor's name and id: getInfo turns a whole list of
 * them into beans, and getNameOrId returns one part chosen by a flag.
 */
package com.zenlevio.tumour.personalcenter.me.bean;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorInfoManagerUtil {
	/**
	 * 解析从后台获得的数据转换成实体类的数据
	 */
	public static ArrayList<DoctorInfoBean> getInfo(List<String> data){
		ArrayList<DoctorInfoBean> doctorInfoBeans = new ArrayList<DoctorInfoBean>();
		if(data != null){
			for(int i = 0;i < data.size();i++){
				String dataString = data.get(i);
				if(!StringUtils.isEmpty(dataString) && dataString.contains("^")){
					// With a limit of -1 every part is kept; for "abc^12^x" the name is "abc", the
					// id is "12" and any later parts are dropped.
					String[] nameAndId = dataString.split("\\^", -1);
					if(nameAndId != null){
						DoctorInfoBean doctorInfoBean = new DoctorInfoBean();
						// An entry with nothing after its last caret, such as "name^", keeps its
						// trailing empty part, so the id is an empty string.
						doctorInfoBean.setId(nameAndId[1]);
						doctorInfoBean.setName(nameAndId[0]);
						doctorInfoBeans.add(doctorInfoBean);
					}
				}
			}
			return doctorInfoBeans;
		}
		
		return doctorInfoBeans;
	}
	
	/**
	 * 拆分字符串获得ID或Name
	 */
	public static String getNameOrId(String nameAndId,int flag){
		String name = null;
		if(!StringUtils.isEmpty(nameAndId) && nameAndId.contains("^")){
			String[] nameAndIdArry = nameAndId.split("\\^");
			// Flag 0 gives the part before the first caret and 1 the part after it, so "abc^12"
			// gives "abc" or "12"; any other flag returns null, and a null, empty or caret-free
			// input is returned unchanged.
			if(flag == 0){
				name = nameAndIdArry[0];
			}else if(flag == 1){
				name = nameAndIdArry[1];
			}
			
		}else{
			name = nameAndId;
		}
		return name;
	}
}
