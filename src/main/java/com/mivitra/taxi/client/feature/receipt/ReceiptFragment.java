/*
 * Shows the user's receipts as a paged list, appending each page as it arrives and keeping every
 * loaded page as one JSON array string so that a recreated view can rebuild the list without
 * fetching again. Requests go out through getListReceipt, and replies arrive later at the
 * @Subscribe handlers. Those handlers use the loadingMore flag to choose between first-page
 * feedback (pbReceipt, tvNoResult) and load-more feedback (pbReceiptLM, tvNoResultLM). Scrolling
 * to the bottom advances startIndex by pageSize and requests the next page. Pull-to-refresh clears
 * the adapter, the offset and the saved JSON, then requests again from zero.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.ListReceiptResponse;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReceiptFragment extends PsgFragment implements AbsListView.OnScrollListener {

    public static final String RECEIPT = "receipt";
    public static final String RECEIPT_DATA = "data";
    public static final String RECEIPT_START = "start";

    public ReceiptAdapter adapter;
    /**
     * True while a next-page request is outstanding. It is set in onScroll and cleared when a page
     * is appended or an empty page comes back, and it decides which error views and retry path
     * apply.
     */
    public boolean loadingMore;
    public int pageSize = 20;
    /**
     * Offset of the most recently requested page. It is saved with the instance state so a
     * restored list keeps paging from the same point.
     */
    public int startIndex = 0;

    @BindView(R.id.lvReceipt) public ListView mListViewReceipt;
    @BindView(R.id.pbReceipt) public View pbReceipt;
    @BindView(R.id.pbReceiptLM) public View pbReceiptLM;
    @BindView(R.id.tvNoResult) public TextView tvNoResult;
    @BindView(R.id.tvNoResultLM) public TextView tvNoResultLM;
    @BindView(R.id.llProgress) public LinearLayout llProgress;
    @BindView(R.id.swipe_refresh_list) public SwipeRefreshLayout swipe_refresh_list;

    /**
     * JSON array holding every receipt loaded so far. It stays null until the first non-empty
     * page, and pull-to-refresh resets it to null.
     */
    public String receiptData;

    /**
     * Both branches re-request at the current startIndex. After a failed next page, loadingMore is
     * still true, so the retry asks for that same page rather than the first.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!loadingMore) {
                loadFirstPage();
            } else {
                loadNextPage();
            }
        }
    };

    private void loadFirstPage() {
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    /**
     * Expects startIndex to have been advanced already, as onScroll does before calling this.
     */
    private void loadNextPage() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    private void showConnectionError() {
        pbReceipt.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(retryClickListener);
    }

    private void showLoadMoreError() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(retryClickListener);
        pbReceiptLM.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_activity;
    }

    /**
     * The adapter is created here, before any data exists, so that appendReceipts and the scroll
     * check always have one to use.
     */
    private void setupList() {
    	adapter = new ReceiptAdapter(getActivity());
        mListViewReceipt.setOnScrollListener(this);
        mListViewReceipt.setOnItemClickListener((parent, view, position, id) -> OnItemClick(position));
        mListViewReceipt.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
        
    /**
     * The Receipt goes to the detail screen as an intent extra, so it must be a type that putExtra
     * accepts.
     */
    public void OnItemClick(int position) {
    	Receipt ticket = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ReceiptDetailActivity.class);
        intent.putExtra(RECEIPT, ticket);
        startActivityForResult(intent, 0);
    }

    public void getListReceipt(int start, int limit) {
        HashMap<String, String> userInfo = SqlPersistentStore.getInstance(getActivity()).getUserIdAndFleetId();
        String userId = userInfo.get("userId");
        String fleetId = userInfo.get("fleetId");
        JSONObject msg = ServiceUtils.getJSONGetListReceipt(start, userId, fleetId, 1, limit);
        sendRequest(new RequestEvent(msg, "listTicketsByUserAndStatus"));
    }

    @Subscribe
    public void handleSocketResponse(final ListReceiptResponse response) {
        String returnCode = response.getReturnCode();
        // The refresh spinner is stopped whatever the outcome, so a failed refresh does not leave
        // it spinning.
        swipe_refresh_list.setRefreshing(false);
        if ("200".equals(returnCode)) {
            Gson gson = new Gson();
			pbReceipt.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);

            List<Receipt> receipts = response.getResponse();
            // A null list and an empty list are treated the same way.
            if (receipts != null && !receipts.isEmpty()) {
                String receiptsString = gson.toJson(receipts);
                appendReceipts(receipts);
                // Merge the new page's JSON array into the saved one
                if (receiptData != null) {
                    // Gson serializes a list as a JSON array, so dropping the saved string's
                    // closing bracket and the new string's opening bracket joins the two. For
                    // example, [a,b] and [c] become [a,b + , + c] = [a,b,c].
                    receiptData = receiptData.substring(0, receiptData.length() - 1) + "," + receiptsString.substring(1, receiptsString.length());
                } else {
                    receiptData = receiptsString;
                }
            } else if (loadingMore) {
                loadingMore = false;
            } else {
                tvNoResult.setVisibility(View.VISIBLE);
                tvNoResult.setText(R.string.list_empty);
            }
        } else if (!loadingMore) {
            showConnectionError();
        } else {
            showLoadMoreError();
        }
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.menu_receipt);
        setupList();

        // On restore nothing is requested. The list is rebuilt from the saved JSON, and when no
        // JSON was saved, Gson parses null to null and the list stays empty.
        if (savedInstanceState != null) {
			pbReceipt.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);
            receiptData = savedInstanceState.getString(RECEIPT_DATA);
            startIndex = savedInstanceState.getInt(RECEIPT_START);
            Gson gson = new Gson();
            List<Receipt> receipts = gson.fromJson(receiptData, new TypeToken<List<Receipt>>(){}.getType());
            if (receipts != null && !receipts.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);

                appendReceipts(receipts);
            }
        } else {
            loadFirstPage();
        }

        // Resetting loadingMore and startIndex makes the reply be handled as a first page again,
        // which also reassigns the adapter in appendReceipts.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) adapter.clear();
            startIndex = 0;
            receiptData = null;
            loadingMore = false;
            tvNoResult.setVisibility(View.GONE);
            tvNoResultLM.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            getListReceipt(0, 20);
        });

        setupAds();
    }

    /**
     * A network failure is reported with the same first-page or load-more split as a failed
     * response.
     */
    @Subscribe
    public void onErrorNetwork(ErrorNetwork dummy) {
        if (!loadingMore) {
            showConnectionError();
        } else {
            showLoadMoreError();
        }
    }

    private void appendReceipts(List<Receipt> receipts) {
        try {
            adapter.addAll(receipts);
            // setAdapter resets the ListView's scroll position, so it is only called for a first
            // page. Appended pages keep the user where they were.
            if (!loadingMore) {
                mListViewReceipt.setAdapter(adapter);
            }

            // Clearing the flag lets onScroll trigger the next page. If addAll throws, the
            // exception is only printed and the flag stays as it was.
            loadingMore = false;
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RECEIPT_DATA, receiptData);
        outState.putInt(RECEIPT_START, startIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A new request is made only at the bottom of the list, when the last page came back full
        // and no request is pending. For example, with pageSize 20 and startIndex 20, a count of
        // 40 triggers a request at 40, but a count of 35 means the last page was short, so no
        // request is made.
        if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() == startIndex + pageSize && !loadingMore) {
            startIndex += pageSize;
            loadingMore = true;
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {}
}
