/*
 * Builds the rows of an appointment detail list, one per entry of the title array, and fills them
 * from a single appointment bean. The constructor runs preHasData, which stores one flag per row
 * position 0 to 8 saying whether the bean holds data for that row. getView reads that flag first.
 * A flagged row gets one of three layouts chosen by its position and is filled with bean fields.
 * An unflagged row gets the plain detail layout with a placeholder hint from noDataContent, and
 * every call inflates a new view instead of reusing convertView.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.enums.DetailDepartEnum;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;

import java.util.ArrayList;

public class AppointmentListviewAdapter extends BaseAdapter{
	private String[] title;
	private Context context;
	private int[] iconResIds;
	private AppointmentBean bean;
	/**
	 * Placeholder hints indexed by row position; entry 0 is empty because preHasData always flags
	 * row 0 as having data.
	 */
	private String[] noDataContent = {"", "如：门诊、急诊、复诊...", "请选择就诊卡号", "我去的医院是...", "我的身体有这样的不适表现...", "可能与本次就诊有关的疾病...", "在症状出现前后使用过的药物...", "本次检查或诊断结果是...", "医生建议我..."};
	/**
	 * Indexed by doctor level minus one, so level 1 gives the first title and level 3 gives
	 * "副主任医师"; level 0 adds no title.
	 */
	private String[] Doctortitle = {"住院医师","主治医师","副主任医师","主任医师","教授主任医师"};
	/**
	 * Filled in row order by preHasData, nine flags in all, and read by position in getView to
	 * choose between filled and placeholder rendering.
	 */
	private ArrayList<Boolean> hasData = new ArrayList<Boolean>();
	
	public AppointmentListviewAdapter(Context context, String[] title,AppointmentBean bean)
	{
		this.context=context;
		this.title=title;
		this.bean = bean;
		// Must run before any getView call, because getView indexes hasData by position.
		preHasData();
	}
	
	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return title[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder each call, never stored as a view tag, since every branch below inflates a
		// fresh convertView.
		initView view = new initView();
		if(hasData.get(position)) {
			// Positions 0, 1, 2 and 5 share the single-line detail layout; only position 0 shows
			// the extra linear section.
			if(position < 3 || position == 5) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_appoint_detail, null);
				view.text_itemContent = (TextView) convertView.findViewById(R.id.detail_item_content);
				view.text_title = (TextView) convertView.findViewById(R.id.detail_item_title);
				LinearLayout ll_layout = (LinearLayout) convertView.findViewById(R.id.detail_item_linear);
				if(position == 0) {
					ll_layout.setVisibility(View.VISIBLE);
					String date = DateUtil.parseTime(bean.getAppointmentDate());
					view.text_itemContent.setText(date);
				}else {
					ll_layout.setVisibility(View.GONE);
					if(position == 1) {
						view.text_itemContent.setText(DetailDepartEnum.getValue(bean.getTreatmentType()));
					}else if(position == 2) {
						view.text_itemContent.setText(bean.getPatientcard().getPatientCardNum());
					}else {
						// Joins medicine names with "、". A name before the last is skipped when
						// Util.isNotNull rejects it, and the last is always appended, so A, B, C
						// gives "A、B、C".
						if(Util.isNotNull(bean.getAppointmentmedicalList())) {
							String docall = "";
							for(int i=0; i<bean.getAppointmentmedicalList().size(); i++) {
								if(i < bean.getAppointmentmedicalList().size() - 1) {
									if(Util.isNotNull(bean.getAppointmentmedicalList().get(i).getMedicalName())) {
										docall += bean.getAppointmentmedicalList().get(i).getMedicalName() + "、";
									}
								}else {
									docall += bean.getAppointmentmedicalList().get(i).getMedicalName();
								}
							}
							view.text_itemContent.setText(docall);
						}
					}
				}
			}else if(position == 3) {
				// Position 3 shows the hospital name from the patient card on one line and a
				// doctor summary on another, hiding each line whose source is absent.
				convertView=LayoutInflater.from(context).inflate(R.layout.item_appoint_treat_info, null);
				view.text_itemContent = (TextView) convertView.findViewById(R.id.detail_item_hospital);
				view.text_title = (TextView) convertView.findViewById(R.id.detail_item_title);
				view.tv_content1 = (TextView) convertView.findViewById(R.id.detail_item_content1);
				if(Util.isNotNull(bean.getPatientcard())) {
					if(Util.isNotNull(bean.getPatientcard().getHospitalName())) {
						view.text_itemContent.setText(bean.getPatientcard().getHospitalName());
						view.text_itemContent.setVisibility(View.VISIBLE);
					}else {
						view.text_itemContent.setVisibility(View.GONE);
					}
				}else {
					view.text_itemContent.setVisibility(View.GONE);
				}
				
				// Name, title and department are each followed by two spaces, e.g. a level 2
				// doctor gives name, "主治医师", then department.
				String all = "";
				if(Util.isNotNull(bean.getDoctors())) {
					view.tv_content1.setVisibility(View.VISIBLE);
					if(Util.isNotNull(bean.getDoctors().getDoctorName())) {
						all += bean.getDoctors().getDoctorName() + "  ";
					}
					int level = bean.getDoctors().getDoctorLevel();
					if(level != 0) {
						all += Doctortitle[level - 1] + "  ";
					}
					if(Util.isNotNull(bean.getDoctors().getDoctorDepartment())) {
						all += bean.getDoctors().getDoctorDepartment() + "  ";
					}
					view.tv_content1.setText(all);
				}else {
					view.tv_content1.setVisibility(View.GONE);
				}
			}else if(position == 4 || position == 6 || position ==7 || position == 8){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_appoint_text_des, null);
				view.text_itemContent = (TextView) convertView.findViewById(R.id.appoint_cont_text_result);
				view.text_title = (TextView) convertView.findViewById(R.id.detail_text_title);
				view.image_photo_icon = (ImageView) convertView.findViewById(R.id.appoint_camera_icon);
				view.tv_photo = (TextView) convertView.findViewById(R.id.appoint_camera_number);
				LinearLayout ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_default);
				String content = "";
				int number = 0;
				if(position == 4) {
					if(Util.isNotNull(bean.getDiseasedesc().getTreatmentReason())) {
						content = bean.getDiseasedesc().getTreatmentReason();
					}
					number = bean.getDiseasedesc().getImgCount();
					ll_layout.setVisibility(View.GONE);
				}else if(position == 6) {
					// Adds up the image list sizes of all drug history entries and joins the drug
					// names the same way as the medicine names above.
					for(int i=0; i<bean.getDrughistoryList().size(); i++) {
						if(Util.isNotNull(bean.getDrughistoryList().get(i).getDrughistoryimgsList())) {
							number += bean.getDrughistoryList().get(i).getDrughistoryimgsList().size();
						}
						if(i < bean.getDrughistoryList().size() - 1) {
							if(Util.isNotNull(bean.getDrughistoryList().get(i).getDrugName())) {
								content += bean.getDrughistoryList().get(i).getDrugName() + "、";
							}
						}else {
							content += bean.getDrughistoryList().get(i).getDrugName();
						}
					}
					// The drug history row hides detail_text_linear, which the other rows of this
					// layout leave as inflated.
					convertView.findViewById(R.id.detail_text_linear).setVisibility(View.GONE);
					ll_layout.setVisibility(View.GONE);
				}else if(position == 7) {
					if(Util.isNotNull(bean.getClinicreport().getClinicDesc())) {
						content = bean.getClinicreport().getClinicDesc();
					}
					number = bean.getClinicreport().getImgCount();
					// Of these four rows, only the clinic report row shows ll_default.
					ll_layout.setVisibility(View.VISIBLE);
				}else {
					ll_layout.setVisibility(View.GONE);
					if(Util.isNotNull(bean.getDoctoradvice().getDoctorAdvice())) {
						content = bean.getDoctoradvice().getDoctorAdvice();
					}
					number = bean.getDoctoradvice().getImgCount();
					// Only the doctor advice row, the last position, turns on the bottom line.
					convertView.findViewById(R.id.detail_item_bottom_line).setVisibility(View.VISIBLE);
				}
				
				// A zero image count hides both the count and the camera icon; a nonzero count
				// shows only the count and leaves the icon as inflated.
				if(number != 0) {
					view.tv_photo.setVisibility(View.VISIBLE);
					view.tv_photo.setText("" + number); 
				}else {
					view.tv_photo.setVisibility(View.GONE);
					view.image_photo_icon.setVisibility(View.GONE);
				}
				
				// The content line is hidden when nothing was gathered, so an empty entry leaves
				// no blank line.
				if(Util.isNotNull(content)) {
					view.text_itemContent.setVisibility(View.VISIBLE);
					view.text_itemContent.setText(content);
				}else {
					view.text_itemContent.setVisibility(View.GONE);
				}
			}
		}else {
			// Placeholder row: the hint from noDataContent is shown in the mintgreen2 colour.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_appoint_detail, null);
			view.text_itemContent = (TextView) convertView.findViewById(R.id.detail_item_content);
			view.text_itemContent.setTextColor(context.getResources().getColor(R.color.mintgreen2));
			view.text_title = (TextView) convertView.findViewById(R.id.detail_item_title);
			view.text_itemContent.setText(noDataContent[position]);
			TextView title = (TextView)convertView.findViewById(R.id.detail_item_header);
			LinearLayout ll_layout = (LinearLayout) convertView.findViewById(R.id.detail_item_linear);
			if(position == 0) {
				ll_layout.setVisibility(View.VISIBLE);
			}else {
				// Only the empty clinic report row shows the header, with the add string as its
				// text.
				if(position == 7) {
					ll_layout.setVisibility(View.VISIBLE);
					title.setText(context.getResources().getString(R.string.add));
				}else {
					ll_layout.setVisibility(View.GONE);
				}
			}
			
			// The separator line appears only on the last row, position 8.
			if(position == 8) {
				convertView.findViewById(R.id.detail_item_line).setVisibility(View.VISIBLE);
			}
		}
		// Here title means the field array, because the local header TextView declared in the
		// placeholder branch is out of scope. Each branch above sets text_title, so this works for
		// all nine positions.
		view.text_title.setText(title[position]);
		return convertView;
	}

	/**
	 * Each add must stay in row order, because getView reads the flags by position. Row 1 is false
	 * for treatment type 0. Row 2 is false with no patient card or with a nonzero card
	 * idAppointment. Row 3 is true if either the card or the doctors are present. Rows 5 and 6
	 * need non-empty lists.
	 */
	void preHasData() {
		hasData.add(true);
		if(bean.getTreatmentType() == 0) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getPatientcard())) {
			hasData.add(false);
		}else {
			if(bean.getPatientcard().getIdAppointment() != 0) {
				hasData.add(false);
			}else {
				hasData.add(true);
			}
		}
		if(Util.isNull(bean.getPatientcard()) && Util.isNull(bean.getDoctors())) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getDiseasedesc())) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getAppointmentmedicalList()) || bean.getAppointmentmedicalList().size() == 0) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getDrughistoryList()) || bean.getDrughistoryList().size() == 0) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getClinicreport())) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
		if(Util.isNull(bean.getDoctoradvice())) {
			hasData.add(false);
		}else {
			hasData.add(true);
		}
	}
	
	/**
	 * Holds the views looked up in the row being built, for use within a single getView call.
	 */
	public class initView{
		TextView text_itemContent,text_title,tv_content1,tv_photo;
		ImageView image_photo_icon;
	}
}
