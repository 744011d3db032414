/*
 * Shows the user's families from locally stored data as swipeable pages, each a CircleMenuLayout
 * ring of member slots around the user's own entry, with a row of dots marking the current page.
 * initView runs after the view is created and again on every resume through Update. It finds the
 * views through the activity, loads the families for the stored user id, makes sure the stored
 * family id names one of them, and passes the list to getViewPagerData, which builds the pages.
 * Turning a page stores that family's id, so later rebuilds and menu clicks use it. With no
 * families, a single-person panel with the user's name and avatar replaces the pager.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberActivity;
import com.valdenia.family.adapter.ViewPagerAdapter;
import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.presenter.MainAddPresenter;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.CircleMenuLayout;
import com.valdenia.family.view.CircleMenuLayout.OnMenuItemClickListener;
import com.valdenia.family.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加载数据库里的本地数据
 * */
public class ViewPagerFragment extends Fragment {
	/**
	 * Families for the current user, replaced each time initView or updatesHeadImg reloads them.
	 */
	private List<FamilyBean> lists;
	private ViewPager viewPager;
	public MainActivity mainActivity;
	private LinearLayout main_one_person;
	private RoundImageView main_one_person_image;
	private TextView main_one_person_text;
	private TextView tv_familyName;
	/**
	 * Filled in page order together with familyIds, so index i matches ViewPager position i; the
	 * page-change listener reads both by position.
	 */
	private ArrayList<String> FamilyName;
	/**
	 * Collects each shown member's createBy value, plus "0" per empty slot, across every family in
	 * one build.
	 */
	private ArrayList<String> mIsManagement;
	private SharePreferenceUtil spUtil;
	private String userId;
	/**
	 * The center fields are set while scanning a family whose members include the current user,
	 * and getCenterLayOut reads them. They keep the last values set, so they must be filled before
	 * the center view is built.
	 */
	private String centerName = "";
	private String familyId;
	/**
	 * Stored in userIds for each empty ring slot.
	 */
	private final String WAIT_ADD = "0";// "0"是待添加
	private ViewGroup group;
	/**
	 * startMenu, peronName and userIds are created again for each family before its ring is built.
	 */
	private ArrayList<String> startMenu;
	private ArrayList<String> peronName;
	private String centerImageUrl;
	private String centerUserId;
	private RoundImageView iv;

	private ArrayList<String> familyIds;
	private ArrayList<String> userIds;
	private FamilyContrlloer contrlloer;
	private MainAddPresenter mainAddPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.main_view_pager, container, false);
		// Kept so the menu listener can start CreatememberActivity.
		mainActivity = (MainActivity) getActivity();
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * Rebuilds everything from local data. Because onResume calls it and onViewCreated also calls
	 * initView, the pages are built twice on first display.
	 */
	public void Update() {
		initView();

	}

	public void initView() {
		// 背景
		LinearLayout main_default = (LinearLayout) getActivity().findViewById(R.id.main_default);
		BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(getActivity(),R.drawable.main_default);
		main_default.setBackgroundDrawable(bitmapDrawable);
		// 点的布局容器
		group = (ViewGroup) getActivity().findViewById(R.id.viewGroup);
		// A new presenter, preferences helper and controller are created on every rebuild.
		mainAddPresenter=new MainAddPresenter(getActivity());
		spUtil = new SharePreferenceUtil(getActivity(), "");
		contrlloer = new FamilyContrlloer(getActivity());
		viewPager = (ViewPager) getActivity().findViewById(R.id.viewpagerId);
		main_one_person = (LinearLayout) getActivity().findViewById(R.id.main_one_person);
		main_one_person_image = (RoundImageView) getActivity().findViewById(R.id.main_one_person_image);
		main_one_person_text = (TextView) getActivity().findViewById(R.id.main_one_person_text);
		tv_familyName = (TextView) getActivity().findViewById(R.id.tv_familyName);
		userId = spUtil.getUserId();
		// 加载数据库的数据
		lists = new ArrayList<FamilyBean>();
		lists = mainAddPresenter.getLocalFamily(userId);
		// 用户选择的家庭ID是否存在
		familyId = spUtil.getFamilyId();
		Boolean isVaildFamilyId = false;
		// Setting i to lists.size() ends the loop at the first family whose id matches the stored
		// one.
		for (int i = 0; i < lists.size(); i++) {
			if (familyId.equals(lists.get(i).getId())) {
				isVaildFamilyId = true;
				i = lists.size();
			}
		}
		// 家庭列表不为空时 SP家庭ID为空或不存在则使用 list 的第一位
		if (lists.size() != 0) {
			if (Util.isNull(spUtil.getFamilyId()) || !isVaildFamilyId) {
				spUtil.setFamilyId(lists.get(0).getId());
			}
			viewPager.setVisibility(View.VISIBLE);
			main_one_person.setVisibility(View.GONE);
		} else {
			// 列表为空时
			spUtil.setFamilyId("");
		}
		// Read again so getViewPagerData highlights the family that was just validated or picked.
		familyId = spUtil.getFamilyId();
		getViewPagerData(lists);
	}

	@Override
	public void onResume() {
		super.onResume();
		Update();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	// 按家庭列表生成分页
	private void getViewPagerData(List<FamilyBean> list) {
		ArrayList<CircleMenuLayout> views = new ArrayList<CircleMenuLayout>();
		if (list.size() != 0) {
			// Cleared first so that repeated rebuilds don't add a second row of dots.
			group.removeAllViews();
			final ImageView[] imageViews = new ImageView[list.size()];
			// One params object is shared by all dots. Each dot gets a 10-pixel left margin.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			FamilyName = new ArrayList<String>();
			int defultUser = 0;
			mIsManagement = new ArrayList<String>();
			familyIds = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				// 显示点数据
				ImageView imageView = new ImageView(getActivity());
				margin.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(new LayoutParams(15, 15));
				imageViews[i] = imageView;
				group.addView(imageViews[i], margin);
				// The stored family gives the starting page index, the title text and the filled
				// dot. Other families get a gray dot.
				if (list.get(i).getId().equals(familyId)) {
					defultUser = i;
					tv_familyName.setText(list.get(i).getFamilyName());
					imageViews[i].setBackgroundResource(R.drawable.icon_dot_point);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.icon_dot_point_gray);
				}
				// 查询出每个viewpager 对应的对象
				List<FamilyPersonBean> personList = mainAddPresenter.getLocalFamilyPerson(list.get(i).getId());
				HashMap<String, String> familyPerson = new HashMap<String, String>();
				FamilyName.add(list.get(i).getFamilyName());
				familyIds.add(list.get(i).getId());
				startMenu = new ArrayList<String>();
				peronName = new ArrayList<String>();
				userIds = new ArrayList<String>();
				// 管理员码位 0开始 -1默认无管理员
				int managerPostion = -1;
				// 自己是否为管理者
				boolean selfIsmanager = false;
				// 个体总数
				int count = 7;
				if (personList.size() > 7 && personList.size() <= 9) {
					count = personList.size();
				}
				for (int j = 0; j < count; j++) {
					if (j < personList.size()) {
						String imageUrl = personList.get(j).getHeadImg();
						// The current user goes to the center, not the ring. Example: 5 members
						// including the user give 4 named ring slots plus 2 placeholders.
						boolean isSelf = personList.get(j).getUserId().equals(userId);
						boolean isOwner = personList.get(j).getIsOwner().equals("1");
						mIsManagement.add(personList.get(j).getCreateBy());
						if (isSelf) {
							if (isOwner) {
								selfIsmanager = true;
							}
							centerImageUrl = imageUrl;
							centerName = personList.get(j).getNickName();
							centerUserId = personList.get(j).getUserId();
						} else {
							if (isOwner) {
								// Index within the ring lists built here, which leave out the
								// current user; stays -1 when no other member is the owner.
								managerPostion = peronName.size();
							}
							peronName.add(personList.get(j).getNickName());
							userIds.add(personList.get(j).getUserId());
							// Images are added only for real members, so startMenu is shorter than
							// peronName and userIds when placeholders are added.
							startMenu.add(imageUrl);
						}
					} else {
						// A placeholder slot has a name and the WAIT_ADD id but no image.
						peronName.add("待添加");
						mIsManagement.add("0");
						userIds.add(WAIT_ADD);
					}
				}
				// 添加View
				CircleMenuLayout mCircleMenuLayout = new CircleMenuLayout(getActivity());
				mCircleMenuLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				mCircleMenuLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.backgroud));
				// The center view is added as a child before the ring items are set.
				mCircleMenuLayout.addView(getCenterLayOut(selfIsmanager));
				mCircleMenuLayout.setMenuItemIconsAndTexts(startMenu, userIds,peronName, selfIsmanager, centerUserId,
						managerPostion);
				mCircleMenuLayout.setOnMenuItemClickListener(menuItemClickListener);
				views.add(mCircleMenuLayout);
			}
			viewPager.setAdapter(new ViewPagerAdapter(views));
			// Opens the stored family's page. The index stays 0 if no family matched.
			viewPager.setCurrentItem(defultUser);
			viewPager
					.setOnPageChangeListener(new OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							for (int i = 0; i < imageViews.length; i++) {
								if (position != i) {
									imageViews[i].setBackgroundResource(R.drawable.icon_dot_point_gray);
								} else {
									imageViews[i].setBackgroundResource(R.drawable.icon_dot_point);
								}
							}
							tv_familyName.setText(FamilyName.get(position));
							spUtil.setFamilyId(familyIds.get(position));
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
		} else {
			// No families: the user's own name and avatar from preferences are shown, and the
			// pager and dots are hidden.
			main_one_person.setVisibility(View.VISIBLE);
			main_one_person_text.setText(spUtil.getUserName());
			String url = spUtil.getHeadImgUrl();
			ImageUtil.getImageLoader(url, main_one_person_image);
			viewPager.setVisibility(View.GONE);
			tv_familyName.setText("");
			group.removeAllViews();
			main_one_person.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
		}
	}

	/**
	 * Shared by every ring page. Lookups use the stored family id, which tracks the visible page.
	 */
	OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {
		public void itemClick(View view, int pos, String itemUserId,
				Boolean isManagement) {
			// Looks up the tapped member's record in the current family by user id.
			FamilyPersonBean bean=contrlloer.getUserType(itemUserId, spUtil.getFamilyId());
			Bundle bundle = new Bundle();
			if (bean!=null) {
				boolean isCreateByself=bean.getCreateBy().equals(userId);
				boolean isManager=bean.getUserId().equals(userId);
				if (isCreateByself&&bean.getUserStatus().equals("2")) {
				}

				
			}else {
				// When no record is found and the ring reports isManagement, CreatememberActivity
				// opens with the user id and current family id.
				if (isManagement) {
					Intent intent = new Intent(mainActivity, CreatememberActivity.class);
					bundle.putString("userId", userId);
					bundle.putString("familyId", spUtil.getFamilyId());
					intent.putExtras(bundle);
					mainActivity.startActivity(intent);
				}
			}
		}

		@Override
		public void itemCenterClick(View view, String userIdBydata) {
			// Looks up the center member's record in the current family.
			FamilyPersonBean bean=contrlloer.getUserType(userIdBydata, spUtil.getFamilyId());
			if (bean!=null) {
				boolean isCreateByself=bean.getCreateBy().equals(userId);
				boolean isManager=bean.getUserId().equals(userId);
				if (isCreateByself&&bean.getUserStatus().equals("2")) {
				}
				Bundle bundle = new Bundle();
				Intent intent = null;
				// 没有要打开的页面时不跳转
				if (intent != null) {
					intent.putExtras(bundle);
					mainActivity.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Builds the ring's center item from the center fields of the last scanned family. The arrow
	 * icon shows only when the current user is the family's owner.
	 */
	public View getCenterLayOut(boolean selfIsmanager) {
		int mMenuItemLayoutId = R.layout.circle_menu_item;
		BitmapFactory.decodeResource(getResources(), R.drawable.user_center_90);
		View view = LayoutInflater.from(getActivity()).inflate(
				mMenuItemLayoutId, null, false);
		iv = (RoundImageView) view.findViewById(R.id.id_circle_menu_item_image);
		// 使用imageLoader显示图片
		TextView tv = (TextView) view.findViewById(R.id.id_circle_menu_item_text);
		tv.setText(centerName);
		ImageUtil.getImageLoader(centerImageUrl, iv);
		view.setId(R.id.id_circle_menu_item);
		if (selfIsmanager) {
			ImageView mImg_menu = (ImageView) view.findViewById(R.id.id_arrow1);
			mImg_menu.setVisibility(View.VISIBLE);
		} else {
			ImageView mImg_menu = (ImageView) view.findViewById(R.id.id_arrow1);
			mImg_menu.setVisibility(View.GONE);
		}
		return view;
	}

	// 更新头像
	public void updatesHeadImg(String url, String userId, String userName) {
		contrlloer.updateFmilyUserImg(userId, url, userName);
		lists = new ArrayList<FamilyBean>();
		lists = mainAddPresenter.getLocalFamily(userId);
		getViewPagerData(lists);
	}

}
