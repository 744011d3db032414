/*
 * Builds a themed dialog for editing a list of MedicalHistoryBean entries. The Builder takes a
 * prepared content view, setContentData supplies a title, the list and a type, and create() looks
 * up the widgets inside that view and wires them. Typing a name and tapping the add button appends
 * a new entry marked type 3, and tapping an existing entry flips its type between 1 and 2. The
 * confirm button hands the same list and type to the AddMedical callback and then dismisses. Edits
 * happen in place on the list given to setContentData, so that list changes even if the dialog is
 * later cancelled.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.adapter.HistoryListAdapter;
import com.valdenia.family.bean.MedicalHistoryBean;
import com.valdenia.family.bean.SerializableBean;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加疾病对话框
 *
 */
public class MedicalDialog extends Dialog implements View.OnClickListener {

    public MedicalDialog(Context context) {
        super(context);
    }

    public MedicalDialog(Context context, int theme) {
        super(context, theme);
    }

	@Override
	public void onClick(View view) {
	}
	
    public static class Builder {
        private Context context;
        private View contentView;
        /**
         * Starts empty so create() and add() work without setContentData; setContentData replaces
         * it with the caller's list, which the adapter, add() and the confirm callback then all
         * use.
         */
        List<MedicalHistoryBean> medicalHistoryBeans = new ArrayList<MedicalHistoryBean>();
        ListView list_medicalhistory;
        TextView text_add_history;
        EditText edit_addhistory;
        Button btn_addhistory;
        HistoryListAdapter adapter;
        /**
         * Chooses the field add() fills: 0 or 2 store the typed text as the medical name, 1 as the
         * family medical name, and any other value adds an entry with neither name set.
         */
        private int type;
        private String title;
        SerializableBean serializableBean;
        AddMedical addMedical;

        public Builder(Context context,View contentView) {
            this.contentView = contentView;
            this.context = context;
            setContext();
        }

        /**
         * With a null view contentView stays null, and setContentView must then be called before
         * create(), which looks up every widget inside it.
         */
        public void setContext(){
            if(contentView != null){
                setContentView(contentView);
            }
        }
        /**
         * 回调接口
         * @param addMedical
         */
        public void setAddMedical(AddMedical addMedical){
            this.addMedical = addMedical;
        }
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        /**
         * 设置内容数据
         * @param title
         * @param medicalHistoryBeanList
         * @param type
         * @return
         */
        public Builder setContentData(String title, List<MedicalHistoryBean> medicalHistoryBeanList, int type){
            this.medicalHistoryBeans = medicalHistoryBeanList;
            this.type = type;
            this.title = title;
            return this;
        }

        public MedicalDialog create() {

            final MedicalDialog dialog = new MedicalDialog(context, R.style.dialog);

            // All widgets, including the confirm and cancel buttons below, are found inside
            // contentView, so its layout must contain these ids.
            list_medicalhistory = (ListView) contentView.findViewById(R.id.list_medicalhistory);
            edit_addhistory = (EditText) contentView.findViewById(R.id.edit_addhistory);
            btn_addhistory = (Button) contentView.findViewById(R.id.btn_addhistory);
            text_add_history = (TextView) contentView.findViewById(R.id.text_add_history);

            btn_addhistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // add() reads the edit box again itself, so it must run before the box is
                    // cleared below.
                    String addtitle = edit_addhistory.getText().toString().trim();
                    if(Util.isNull(addtitle)){
                        UIUtil.toast(context,"请输入疾病名称",false);
                    }else{
                        add();
                        edit_addhistory.setText("");
                        UIUtil.toast(context,"疾病添加成功",true);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the end of the list, where add() appended the new entry.
                        list_medicalhistory.setSelection(adapter.getCount());
                    }
                }
            });
            // The adapter is assigned after the add listener is registered; the listener only
            // reads it on a tap, after create() has returned.
            adapter = new HistoryListAdapter(context, medicalHistoryBeans, type);
            list_medicalhistory.setAdapter(adapter);
            list_medicalhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // 在类型1和2之间切换，新添加的项(类型3)不变
                    if(medicalHistoryBeans.get(i).getType() != 3)
                        if(medicalHistoryBeans.get(i).getType() == 2)
                            medicalHistoryBeans.get(i).setType(1);
                        else
                            medicalHistoryBeans.get(i).setType(2);
                    adapter.notifyDataSetChanged();
                }
            });

            text_add_history.setText(title);

            ((TextView) contentView.findViewById(R.id.positiveButton)).setText("确定");
            ((TextView) contentView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the edited list, with toggled and newly added entries, plus the type
                    // from setContentData; setAddMedical must have been called first.
                    addMedical.SendMessageValue(medicalHistoryBeans,type);
                    dialog.dismiss();
                }
            });
            ((TextView) contentView.findViewById(R.id.negativeButton)).setText("取消");
            ((TextView) contentView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(contentView);
            // Touching outside dismisses without the callback, but any toggles and additions
            // already made stay in the list.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
        /**
         * 添加子项
         */
        public void add(){
            MedicalHistoryBean medicalHistoryBean = new MedicalHistoryBean();
            //疾病
            if(type == 0 || type == 2){
                medicalHistoryBean.setMedicalName(edit_addhistory.getText().toString().trim());
            }// 家族病史
            else if(type == 1){
                medicalHistoryBean.setFamilyMedicalName(edit_addhistory.getText().toString().trim());
            }
            // Type 3 marks user-added entries, which the item click handler leaves unchanged.
            medicalHistoryBean.setType(3);
            medicalHistoryBeans.add(medicalHistoryBean);
            adapter.notifyDataSetChanged();
        }

        public interface AddMedical{
            public void SendMessageValue(List<MedicalHistoryBean> medicalHistoryBeans, int type);
        }

    }


}
