/*
 * Hosts the home screen: a settings drawer with agency details, scanner and bill shortcuts, a
 * filter popup and a short order list. On every resume it rebuilds the filter popup, checks for
 * updates and, if online, opens a progress dialog and asks MainPresenter for the agency info and
 * the first page of orders. The presenter calls back into showAgencyInfo and showOrders, which
 * both end in onLoadFinished to dismiss that dialog. Clicks are routed through one onClick switch,
 * and opening the scanner goes through a camera permission request that remembers the target
 * screen until the result arrives.
 */
package com.pingan.main.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.common.widget.MenuPopWindow;
import com.pingan.common.widget.MyAlertDialog;
import com.pingan.main.presenter.MainPresenter;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.dto.StatusType;
import com.pingan.order.ui.activity.OrderBillActivity;
import com.pingan.order.ui.activity.OrderCountActivity;
import com.pingan.order.ui.activity.ScannerActivity;
import com.pingan.order.ui.adapter.OrderRecordAdapter;
import com.pingan.update.UpdateChecker;
import com.pingan.user.dto.AgencyDto;
import com.pingan.util.CommonUtils;
import com.pingan.util.NetworkUtil;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, MenuPopWindow.OnFilterListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * answer.
     */
    private static final int REQUEST_CAMERA = 1001;
    private Drawer drawer;
    private RelativeLayout scannerLayout, billLayout;
    private TextView filterView, loadMoreView;
    private RecyclerView orderList;
    private ImageView agencyIcon;
    private TextView agencyName, agencyAddress, agencyRating, agencyTotal, agencyLinkman, agencyPhone, appVersionView;
    private RatingBar agencyStar;
    private Button logoutButton;

    private OrderRecordAdapter orderAdapter;
    private MainPresenter presenter;
    private MenuPopWindow filterPopup;
    /**
     * Counts completed loads through onLoadFinished; reset to zero in onPause, so it only covers
     * loads since the last resume.
     */
    private int loadCount = 0;
    /**
     * Screen to open once camera permission is granted; set only when a request has to be made.
     */
    private Class<?> pendingClass;
    /**
     * Created lazily on the first resume and reused afterwards, while checkUpdate runs on every
     * resume.
     */
    private UpdateChecker updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("");
        leftImageButton.setBackgroundResource(R.mipmap.icon_setting);

        scannerLayout = (RelativeLayout) findViewById(R.id.main_scanner);
        billLayout = (RelativeLayout) findViewById(R.id.main_bill);
        orderList = (RecyclerView) findViewById(R.id.main_data);
        orderList.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        // The adapter starts with null data; showOrders later replaces the data through
        // setNewData.
        if (orderAdapter == null) {
            orderAdapter = new OrderRecordAdapter(null);
            orderList.setAdapter(orderAdapter);
        }

        // Inflated with no parent because DrawerBuilder takes it as a custom view; all drawer
        // widgets are looked up on this view, not on the activity.
        View drawerView = LayoutInflater.from(this).inflate(R.layout.main_drawer, null);
        agencyIcon = (ImageView) drawerView.findViewById(R.id.agency_icon);
        agencyName = (TextView) drawerView.findViewById(R.id.agency_name);
        agencyAddress = (TextView) drawerView.findViewById(R.id.agency_address);
        agencyStar = (RatingBar) drawerView.findViewById(R.id.agency_star);
        agencyRating = (TextView) drawerView.findViewById(R.id.agency_rating);
        agencyTotal = (TextView) drawerView.findViewById(R.id.agency_total);
        agencyLinkman = (TextView) drawerView.findViewById(R.id.agency_linkman);
        agencyPhone = (TextView) drawerView.findViewById(R.id.agency_phone);
        appVersionView = (TextView) drawerView.findViewById(R.id.main_appver);
        logoutButton = (Button) drawerView.findViewById(R.id.main_logout);
        // 收入统计入口
        drawerView.findViewById(R.id.account_layout).setOnClickListener(this);

        drawer = new DrawerBuilder().withActivity(this).withDisplayBelowStatusBar(true).withCustomView(drawerView).build();
        // The app_ver resource is used as a format pattern filled with the version name.
        appVersionView.setText(String.format(getString(R.string.app_ver), CommonUtils.getVersionName()));

        filterView = (TextView) findViewById(R.id.main_filter);
        loadMoreView = (TextView) findViewById(R.id.click_load_more);
    }

    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        filterView.setOnClickListener(this);
        scannerLayout.setOnClickListener(this);
        billLayout.setOnClickListener(this);
        loadMoreView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Created here in onCreate, which runs before onResume, so the loads started in onResume
        // always find a presenter.
        presenter = new MainPresenter(this);
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is null-checked before its id is used, so a null entry opens no detail
                // screen.
                OrderDto orderDto = (OrderDto) adapter.getItem(position);
                if (orderDto != null) {
                    presenter.openOrderDetail(orderDto.id);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new popup is built on every resume, and its start and end dates feed the order load
        // below.
        filterPopup = new MenuPopWindow(this, titleTextView, 2, 1);
        filterPopup.setOnFilterListener(this);

        if (updater == null)
            updater = new UpdateChecker(this);
        updater.checkUpdate();

        // When offline, neither load is started and no dialog is shown, so the list and drawer
        // keep whatever they already display.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Dismissed by onLoadFinished or by the presenter's failure callbacks, whichever of
            // the two loads completes first.
            showProgressDialog("");
            presenter.loadAgencyInfo();
            presenter.loadOrders(filterPopup.getStartDate(), filterPopup.getEndDate(), null, null);
        } else {
            showToast(R.string.network_connect_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadCount = 0;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            new MyAlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("是否要退出软件？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }
    }

    /**
     * Starts targetClass at once when the camera is already allowed; otherwise stores it in
     * pendingClass and lets onRequestPermissionsResult open it after a grant.
     */
    public void openCameraThen(Class<?> targetClass) {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 尚未授权
            pendingClass = targetClass;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            startActivity(new Intent(this, targetClass));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA:
                // The length check covers an interrupted request, where grantResults is empty;
                // that case falls through to the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许
                    if (pendingClass != null) {
                        startActivity(new Intent(this, pendingClass));
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                } else {
                    showToastOnUiThread("无法启动相机，请打开相应权限");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_scanner:
                openCameraThen(ScannerActivity.class);
                break;
            case R.id.main_bill:
                startActivity(new Intent(this, OrderBillActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.main_filter:
                filterPopup.showAtLocation(Gravity.BOTTOM, 0, 0);
                break;
            case R.id.click_load_more:
                // Load more passes the popup's current selection positions so the record screen
                // can show the same filter, with no payment term and no label.
                presenter.openOrderRecord(filterPopup.getStartDate(), filterPopup.getEndDate(),
                        filterPopup.getCurrentStatus(), null, null, filterPopup.getDayPos(), filterPopup.getStatusPos());
                break;
            case R.id.account_layout:
                startActivity(new Intent(this, OrderCountActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.main_logout:
                new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否要退出登录系统？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // logout checks the network itself and shows its own progress
                                // dialog.
                                presenter.logout();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.left_click:
                drawer.openDrawer();
                break;
            default:
                break;
        }
    }

    public void showAgencyInfo(AgencyDto agency) {
        // Every field of the DTO is written straight into the drawer views; a null agency would
        // throw before onLoadFinished could dismiss the dialog.
        ImageLoaderUtils.displayImageWithDefault(agency.logo, agencyIcon);
        agencyName.setText(agency.agencyName);
        agencyAddress.setText(agency.agencyAddr);
        agencyStar.setRating(agency.grade);
        // The grade drives both the star bar and the text, which shows the grade followed by a
        // unit suffix.
        agencyRating.setText(agency.grade + "分");
        agencyTotal.setText("" + agency.commentTotal);
        agencyLinkman.setText(agency.linkman);
        agencyPhone.setText(agency.phoneNumber);

        onLoadFinished();
    }

    public void showOrders(List<OrderDto> orders) {
        // With a null or empty list the adapter keeps its previous rows and only a toast is shown.
        if (orders != null && orders.size() > 0) {
            orderAdapter.setNewData(orders);
        } else {
            showToastOnUiThread("暂无数据");
        }

        onLoadFinished();
    }

    private void onLoadFinished() {
        // Also dismisses the dialog, so the first of the two loads to finish closes it.
        loadCount++;
        dismissProgressDialog();
    }

    @Override
    public void onConfirm(int dayPos, final String startDate, final String endDate,
                          int statusPos, final StatusType status, final String labelDate) {
        // Guards against the popup confirming before initData has created the presenter; the
        // chosen label is forwarded for the record screen's header.
        if (presenter != null) {
            presenter.openOrderRecord(startDate, endDate, status, null, labelDate, dayPos, statusPos);
        }
    }
}
