/*
 * Runs a stock search screen: text typed into the search box drives paged search requests whose
 * results fill one list, while a second list shows recommended stocks that appear whenever the
 * search list is empty. Each edit resets to page 1 and either sends a search, when more than two
 * non-space characters remain, or clears the results and brings the recommendations back. Search
 * replies are handled in resultData, and recommendation replies go through recommendHandler to
 * resultRecommendData. Pull-to-refresh and load-more on the search list re-send the query with
 * page reset or incremented, which decides whether resultData replaces or appends.
 */
package com.privavia.cggs.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.SearchStockAdapter;
import com.privavia.cggs.adapter.StockListAdapter;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.SearchThread;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责显示 股票搜索模块
 */
public class SearchStockFragment extends BaseFragment
		implements View.OnClickListener {
    // 搜索框
    private EditText searchEdt;
    // 进度条
    private ProgressBar searchBar;
    // ListView
    private XListView mListView;
    // 股票推荐ListView
    private XListView recommendListView;
    // 列表数据
    private List<StockModel> stockList;
    // 列表适配器
    private SearchStockAdapter searchStockAdapter;
    // 股票推荐列表数据
    private List<StockModel> recommendStockList;
    // 股票推荐适配器
    private StockListAdapter stockListAdapter;

    // 消息体
    private Handler recommendHandler;
    /**
     * Used only by the delayed timer task in init to toggle the soft keyboard shortly after the
     * view is built.
     */
    private InputMethodManager imm;
    // 取消按钮
    private Button cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // recommendHandler is created ahead of super.onCreate because submitData hands it to the
        // recommendation request as the place to deliver the reply.
        initRecommendHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view this method returns.
        View contactsLayout = inflater.inflate(R.layout.search_stock_layout, container, false);
        init(contactsLayout);
        return contactsLayout;
    }

    private void init(View view) {
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        mListView = (XListView) view.findViewById(R.id.xListView);
        recommendListView = (XListView) view.findViewById(R.id.recommendListView);
        // The recommendation list gets its own listener, whose refresh reloads recommendations,
        // while the search list below uses this fragment, so its refresh and load-more drive paged
        // search.
        recommendListView.setXListViewListener(new RecommendIXListViewListener());
        recommendListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        searchEdt = (EditText) view.findViewById(R.id.search_edt);
        searchBar = (ProgressBar) view.findViewById(R.id.search_Bar);
        imm = (InputMethodManager) searchEdt.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 列表初始化
        stockList = new ArrayList<StockModel>();
        // stockList is only ever cleared and refilled in place below, each time followed by
        // notifyDataSetChanged.
        searchStockAdapter = new SearchStockAdapter(getActivity(), stockList);
        mListView.setAdapter(searchStockAdapter);
        // 推荐列表初始化
        recommendStockList = new ArrayList<StockModel>();
        stockListAdapter = new StockListAdapter(getActivity(), recommendStockList);
        recommendListView.setAdapter(stockListAdapter);
        // 显示键盘定时器
        Timer timer = new Timer();
        // Runs once on the timer's background thread after 200 ms. Because the call toggles, an
        // already open keyboard would close instead.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        // 搜索框输入文本时被触发
        searchEdt.addTextChangedListener(new TextWatcher() {
            // Spaces are stripped only for the length check. For example, "a b c" strips to "abc",
            // length 3, and is searched as typed with its spaces, while "ab " strips to length 2
            // and clears the results.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 开始搜索，页码恢复为第一页
                page = 1;
                // 如果输入框内去除空格后的文本长度大于2，开始请求服务器
                if (searchEdt.getText().toString().replaceAll(" ", "").length() > 2) {
                    // 显示请求进度条
                    searchBar.setVisibility(View.VISIBLE);
                    // 搜索股票
                    searchStock(searchEdt.getText().toString());
                } else {
                    // 隐藏请求进度条
                    searchBar.setVisibility(View.INVISIBLE);
                    // cancel(false) only marks the most recent task as cancelled and does not
                    // interrupt it. Earlier tasks were cancelled when the next one started.
                    if (dataTask != null) {
                        dataTask.cancel(false);
                    }
                    // Emptying the results and hiding the search list returns the screen to the
                    // recommendations.
                    stockList.clear();
                    searchStockAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                    recommendListView.setVisibility(View.VISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // 搜索股票
                searchStock(searchEdt.getText().toString());
                break;
            case R.id.cancel_btn:
                // Setting empty text fires the TextWatcher, which clears results and shows
                // recommendations, so a first press resets the search and a press on an empty box
                // closes the activity.
                if (!searchEdt.getText().toString().equals("")) {
                    searchEdt.setText("");
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 搜索股票
     * @param key 搜索关键字
     */
    private void searchStock(String key) {
        // On API 11 and above, tasks are queued on SERIAL_EXECUTOR. On older versions they go to
        // the single-thread pool. Either way, search requests run one at a time in the order they
        // were issued. On API 11 and above the task before is cancelled first.
        if (Build.VERSION.SDK_INT >= 11) {
            if (dataTask != null) {
                dataTask.cancel(false);
            }
            // The key is URL-encoded and the current page is appended. After one load-more, for
            // example, the request carries p=2.
            dataTask = new DataGetTask(getActivity(),
                    "http://api.example/index.php?app=cggs&mod=Search&act=searchStock&device=2&&key="
                            + Uri.encode(key) + "&&p=" + page,
                    handler, false);
            dataTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            // Nothing is stored in dataTask on this path, so the cancel calls elsewhere do not
            // reach these requests. They only run one after another on the single-thread pool.
            pool.execute(new SearchThread(getActivity(),
                    "http://api.example/index.php?app=cggs&mod=Search&act=searchStock&device=2&&key="
                            + Uri.encode(key) + "&&p=" + page,
                    handler, false));
        }
    }

    @Override
    public void submitData(boolean isShowDialog) {
        // Unlike search, this request uses plain execute() and sends its reply to recommendHandler
        // rather than the handler used for searches.
        new DataGetTask(getActivity(),
                "http://api.example/index.php?app=cggs&mod=stock&act=getNewBuyStock&device=2",
                recommendHandler, isShowDialog).execute();
    }

    @Override
    public void resultData(String data) {
        searchBar.setVisibility(View.INVISIBLE);
        List<StockModel> tempList = JsonParse.getSearchStockList(data);
        // Page 1 replaces the results, and later pages append to them. The search list hides and
        // the recommend list shows only when no results are loaded at all.
        if (page == 1) {
            stockList.clear();
            stockList.addAll(tempList);
        } else {
            stockList.addAll(tempList);
        }
        // For example, if page 2 returns no rows while page 1 rows remain, the list stays visible
        // and no toast is shown.
        if (stockList.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            recommendListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            recommendListView.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "搜不到相关内容", Toast.LENGTH_SHORT).show();
        }

        // A batch with fewer than 20 rows is taken as the last page. For example, 7 rows turn
        // pull-to-load off, while 20 rows keep it on.
        if (tempList.size() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        searchStockAdapter.notifyDataSetChanged();
    }

    /**
     * 处理推荐搜索股票数据
     */
    public void resultRecommendData(String data) {
        // Recommendations are never paged: every reply replaces the whole list.
        List<StockModel> tempList = JsonParse.getSearchRecommendStockList(data);
        recommendStockList.clear();
        recommendStockList.addAll(tempList);

        if (tempList.size() > 0) {
            recommendListView.setVisibility(View.VISIBLE);
        } else {
            recommendListView.setVisibility(View.GONE);
        }

        if (tempList.size() < 20) {
            recommendListView.setPullLoadEnable(false);
        } else {
            recommendListView.setPullLoadEnable(false);
        }
        stockListAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the text also fires the TextWatcher, which resets page to 1 and shows the
     * recommendations.
     */
    public void resetData() {
        // 列表清空
        stockList.clear();
        // 显示空白
        searchStockAdapter.notifyDataSetChanged();
        // 搜索框清空
        searchEdt.setText("");
    }

    @Override
    public void onRefresh() {
        // With page back at 1, resultData replaces the list rather than appending.
        page = 1;
        searchStock(searchEdt.getText().toString());
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request so the URL carries the next page, and resultData
        // appends because page is no longer 1.
        page++;
        searchStock(searchEdt.getText().toString());
    }

    @Override
    public void onLoad() {
        // 隐藏请求进度条
        searchBar.setVisibility(View.INVISIBLE);
        // 停止加载状态
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * 停止加载状态
     */
    public void onLoadRecommend() {
        recommendListView.stopRefresh();
        recommendListView.stopLoadMore();
        recommendListView.setRefreshTime("刚刚");
    }

    /**
     * 推荐列表获取数据消息体
     */
    private void initRecommendHandler() {
        // A Handler built without a Looper binds to the creating thread, here the main thread in
        // onCreate, so handleMessage can touch views directly.
        recommendHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null == msg.obj) {
                    Toast.makeText(getActivity(), "获取数据失败",
                            Toast.LENGTH_LONG).show();
                } else {
                    JSONObject modle;
                    try {
                        modle = new JSONObject(msg.obj.toString());
                        // On code "200" the data field holds the stock list; on any other code the
                        // same field is shown to the user as the error text.
                        if (modle.getString("code").equals("200")) {
                            resultRecommendData(modle.getString("data"));
                        } else {
                            Toast.makeText(getActivity(),
                                    modle.getString("data"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the list keeps its previous contents.
                        e.printStackTrace();
                    }
                }
                // Reached on every path, including null and malformed replies, so the
                // recommendation list's refresh indicator always stops.
                onLoadRecommend();
            }
        };
    }

    /**
     * 股票推荐列表刷新监听
     */
    class RecommendIXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // A pull-to-refresh reload passes false for the dialog flag.
            submitData(false);
        }

        @Override
        public void onLoadMore() {

        }
    }

    /**
     * 请求线程池
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * 异步任务
     */
    private DataGetTask dataTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new searches but lets already queued ones finish.
        pool.shutdown();
    }
}
