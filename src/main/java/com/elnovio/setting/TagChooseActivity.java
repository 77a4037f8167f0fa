/*
 * Shows a horizontal row of tag types above a grid of tags, lets the user pick up to three tags,
 * and hands the picks back to the caller. The starting picks come from the "currentTags" intent
 * extra. That one list object is shared by the grid adapter's selection handler, the three header
 * views that remove tags, and the result intent. A grid tap appends a tag, and a tap on a header
 * view removes the tag at that position. Each change calls refreshTitleView to redraw the header.
 * Pressing the title-bar menu finishes the activity with result code 1 if any add or remove
 * happened, otherwise 2, and puts the list under "data".
 */
package com.elnovio.setting;

import logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose up to three tags.
 **/
public class TagChooseActivity extends BasicActivity {

    /**
     * Selected tags in the order they were picked; positions 0, 1 and 2 map to the first, second
     * and third header views. The limit of three is checked only on the grid-add path in
     * onTagSelected.
     */
    ArrayList selectedTags = new ArrayList<>();

    private RecyclerView typeRecyclerView;
    private GridView tagGridView;
    private RelativeLayout selectedTagsLayout;
    private TextView firstTagView,secondTagView,thirdTagView;
    /**
     * Set by every successful add or removal and never reset, so removing a tag and then adding it
     * back still reports a change.
     */
    private boolean tagsChanged = false;
    private TagTypeAdapter typeAdapter;
    private TagListAdapter tagListAdapter;

    @Override
    protected int myLayoutId() {
        return R.layout.x0;
    }

    /**
     * Resource id of the title-bar menu text that the base activity shows.
     */
    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Yc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.ym);
        // This replaces the initial empty list with the caller's list, and the same object is
        // later handed to the grid adapter and returned in the result. A missing extra gives an
        // empty list, which refreshTitleView shows as a hidden row.
        selectedTags  = getIntent().getStringArrayListExtra("currentTags");
        // Keeps later calls such as contains, size and remove from running on a null list.
        if (selectedTags == null) selectedTags = new ArrayList<>();

        // The header views must be looked up before the click listeners below are attached and
        // before the final refreshTitleView call uses them.
        selectedTagsLayout = findViewById(R.id.Lq);
        firstTagView = findViewById(R.id.O4);
        secondTagView = findViewById(R.id.P4);
        thirdTagView = findViewById(R.id.Q4);
        // Each header view removes by position through List.remove(int), not by value.
        // refreshTitleView shows the second and third views only when the list is long enough, so
        // a visible view's index is in range. Example: with [A, B, C], tapping the second view
        // leaves [A, C]; the header then shows A and C, and the third view is hidden.
        firstTagView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                //remove.
                selectedTags.remove(0);
                // refreshTitleView does not read tagsChanged, so the order of these two lines does
                // not affect the result.
                refreshTitleView();
                tagsChanged = true;
            }
        });
        secondTagView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                //remove.
                selectedTags.remove(1);
                tagsChanged = true;
                refreshTitleView();
            }
        });
        thirdTagView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                //remove.
                selectedTags.remove(2);
                tagsChanged = true;
                refreshTitleView();
            }
        });

        typeRecyclerView = findViewById(R.id.Nq);
        // A horizontal, non-reversed layout turns the type list into a single scrolling row.
        typeRecyclerView.setLayoutManager((new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)));
        tagGridView = findViewById(R.id.C2);

        // Only one type name is added, so the type row has one item at index 0, which matches the
        // adapter's starting selectedTypeIndex.
        List typeList = new ArrayList<>();//store multi type list.
        typeList.add(getString(R.string.zm));

        typeAdapter = new TagTypeAdapter();
        typeAdapter.setTypes(typeList);
        // Passes the newly selected type index on to the grid adapter's selectGroup.
        // tagListAdapter is assigned further down in onCreate, so the null check guards the
        // callback against running before that.
        typeAdapter.setTypeChangeListener(new OnTagTypeChangeListener() {
            @Override
            public void onTypeChanged(int selectedIndex) {
                Logger.log("sloth  onTagTypeChange: "+selectedIndex);
                //notify grid view
                if (tagListAdapter != null)
                    tagListAdapter.selectGroup(selectedIndex);
            }
        });
        typeRecyclerView.setAdapter(typeAdapter);

        // A list of tag groups; the group's index is meant to line up with the type index sent
        // through onTypeChanged. Group 0 is the default list.
        ArrayList tagList = new ArrayList<List<String>>();

        //default tags for select.
        List<String> defaultList = new ArrayList<>();
        // Splits one pipe-delimited string into separate tags. split takes a regex, so the pipe
        // must be escaped: an unescaped "|" is an empty alternation that matches between every
        // character, which would yield one tag per character.
        defaultList.addAll(Arrays.asList("90\u540e|95\u540e|00\u540e|80\u540e|85\u540e|\u5b85\u5973|\u5b85\u7537|\u5c0f\u8bf4|\u5f3a\u8feb\u75c7|\u6d01\u7656|\u6050\u9009\u60e7|\u97f3\u4e50|\u55b5\u661f\u4eba|\u4e2d\u4e8c|\u684c\u6e38|\u6b7b\u5b85|\u4e11\u4f46\u6e29\u67d4|\u7f8e\u5267|\u82f1\u5267|\u53e4\u88c5\u5267|\u5199\u4f5c|\u7231\u56fd|\u6124\u9752|\u8fd0\u52a8|\u886c\u886b\u63a7|\u58f0\u63a7|\u5927\u53d4|\u517b\u72d7|\u97e9\u5267|\u79d1\u5e7b\u7247|\u6218\u4e89\u7247|\u8df3\u821e|\u53e4\u98ce|\u9a6c\u5c3e\u8fab|\u53cc\u9a6c\u5c3e|\u517b\u732b|\u641e\u7b11|\u4f18\u96c5\u6c14\u8d28|\u5c0f\u5973\u4eba|\u597d\u5403\u61d2\u505a|\u6a31\u6843|\u5c0f\u4e38\u5b50|\u5584\u826f|\u4f4e\u8c03|\u631a\u53cb|\u5904\u4e8b\u6d12\u8131|\u77ed\u53d1|\u6df7\u5934|\u6587\u5b57|\u53ef\u7231|\u72b9\u8c6b\u4e0d\u51b3|\u6b63\u4e49\u6b63\u76f4|\u777f\u667a|\u5b64\u72ec|\u4f24\u611f|\u601d\u60f3\u5f00\u653e|\u79ef\u6781|\u7591\u795e\u7591\u9b3c|\u8d85\u62fd|\u526a\u5200\u624b|\u552f\u7f8e|\u5c0f\u60c5\u6b4c|\u5361\u901a|\u96be\u4ee5\u7422\u78e8|\u7f8e\u98df\u5bb6|\u60b2\u89c2\u5931\u610f|\u5f00\u6717|\u75af\u5973\u4eba|\u8db3\u667a\u591a\u8c0b|\u5978\u8bc8|\u53e6\u7c7b|\u5014\u5f3a|\u5e78\u798f|\u9633\u5149|\u9006\u5149|\u6e05\u65b0\u52a8\u4eba|\u5e7c\u7a1a\u8c03\u76ae|\u8c28\u614e\u4e25\u8c28|\u6e29\u67d4\u4e50\u89c2|\u5b64\u50fb|\u60c5\u7eea\u4f4e\u843d|\u4f36\u7259\u4fd0\u9f7f|\u68a6\u60f3\u5316|\u52c7\u6562|\u8d22\u8ff7|\u7231\u60c5|\u5feb\u8a00\u5feb\u8bed|\u5e05\u6c14|\u8001\u5b9e|\u9ad8\u8d35|\u522b\u70e6\u4fc4|\u90a3\u4e9b\u5e74|\u6587\u5b57\u63a7|\u6b63\u592a|\u89c1\u5229\u5fd8\u4e49|\u666e\u666e\u901a\u901a|\u5361\u54c7\u4f0a|\u8c6a\u653e|\u723d\u5feb|\u51fa\u7c7b\u62d4\u8403|\u535a\u5927\u7cbe\u6df1|\u8f7b\u7387|\u7c97\u5fc3|\u610f\u5fd7\u575a\u5b9a|\u6027\u60c5\u5e73\u548c|\u95fa\u871c|\u5e7d\u9ed8|\u5b9e\u5728|\u9752\u6625|\u60a3\u5f97\u60a3\u5931|\u8fdf\u949d|\u89c1\u5f02\u601d\u8fc1|\u8001\u5b9e\u4eba|\u6709\u6210\u5c31\u611f|\u8a00\u800c\u65e0\u4fe1|\u732a\u5934|\u575a\u5f3a\u6709\u5fd7\u6c14|\u98ce\u8da3\u5e7d\u9ed8|\u5927\u7231|\u4e13\u6ce8|\u5149\u65cf|\u4e0d\u5408\u7fa4|\u80fd\u8a00\u5584\u8fa9|\u624d\u534e\u6a2a\u6ea2|\u597d\u5ba2|\u5927\u516c\u65e0\u79c1|\u806a\u9896|\u60c5\u7eea\u591a\u53d8|\u70ed\u5fc3\u52a9\u4eba|\u5144\u5f1f|\u679c\u6562|\u6211\u7684\u6700\u7231|\u6613\u6012|IT\u6c11\u5de5|\u4e0d\u4fee\u8fb9\u5e45|\u5c0f\u8ff7\u7cca\u9b3c|\u5c0f\u76c6\u53cb|\u5a13\u5a13\u800c\u8c08|\u66ff\u4ee3\u54c1|\u52b1\u5fd7|\u841d\u8389|\u9ebb\u5229|\u7537\u751f|\u5e05\u54e5|\u5584\u53d8|\u8d2a\u5c0f\u4fbf\u5b9c|\u52c7\u6562\u6b63\u4e49|\u8bda\u5b9e\u5766\u767d|\u9b54\u9b3c\u8eab\u6750|\u5f88\u5b64\u5355|\u5b85\u7537|\u83bd\u649e|\u8001\u5b9e\u5df4\u4ea4|\u6c34\u6027\u626c\u82b1|\u6b6a\u8116\u5b50|\u6025\u8e81|\u53cd\u5e94\u654f\u6377|\u90c1\u90c1\u5be1\u6b22|\u7f8e\u4e3d\u5bb9\u989c|\u522b\u5177\u6167\u773c|\u68ee\u7cfb|\u5bbd\u5bb9\u5fc3|\u8bda\u5b9e|\u80f8\u65e0\u5927\u5fd7|\u4ea4\u53e0\u7ebf|\u7eb5\u6a2a\u8dcb\u6248|\u4ed7\u4e49|\u900d\u9065\u5c0f\u5b50|\u6587\u8d28\u5f6c\u5f6c|\u59a5\u534f|\u77bb\u524d\u987e\u540e|\u5f02\u60f3\u5929\u5f00|\u5916\u5411\u5f00\u6717|\u8fdb\u53d6\u8d1f\u8d23|\u5c11\u5973\u68a6|\u7f8e\u5973|\u72e1\u733e\u591a\u53d8|\u5185\u5fc3\u51b7|\u773c\u955c|\u51fa\u6c34\u8299\u84c9|\u800d\u9177|\u8c41\u8fbe|\u641e\u602a|\u5fd8\u4e86\u5427|\u5916\u5411|\u503e\u56fd\u503e\u57ce|\u51b2\u52a8|\u6de1\u6cca\u540d\u5229|\u61d2\u60f0|\u610f\u5883|\u673a\u654f|\u53e3\u82e5\u60ac\u6cb3|\u5fc3\u5883|\u521b\u9020|\u8c03\u76ae\u9b3c|\u5fc3\u5f62|\u81ea\u622a|\u6027\u683c\u72ec\u7279|\u8ffd\u6c42\u523a\u6fc0|\u7ec6\u5fc3|\u591a\u5fc3\u773c|\u60f3\u8c61\u529b\u597d|\u65f6\u5c1a|\u6709\u539f\u5219|\u532a\u6c14\u5341\u8db3|\u4fe1\u5fc3\u53d7\u632b|\u5fc3\u75bc|\u9738\u6c14|\u72e1\u733e|\u9ed1\u767d|\u6f6e\u6d41|\u4efb\u6027|\u5356\u840c|\u5e73\u548c|\u975e\u4e3b\u6d41|\u5c0f\u6e05\u65b0|\u5047\u6e29\u67d4|\u66b4\u8e81|\u654f\u611f|\u51b0\u96ea\u806a\u660e|\u806a\u660e\u7edd\u4e16|\u6211\u4e0d\u61c2|\u795e\u7ecf\u8d28|\u7231\u7ba1\u95f2\u4e8b|\u5fe0\u539a|\u840c|\u5c0f\u6c14|\u4e24\u9762\u4e09\u5200|\u6b27\u7f8e\u98ce|\u6709\u4eba\u7f18|\u60c5\u79cd|\u98ce\u534e\u7edd\u4ee3|\u8eab\u6750\u82d7\u6761|\u8bb2\u4e49\u6c14|\u987d\u76ae|\u957f\u53d1|\u5b9e\u4e8b\u6c42\u662f|\u6f5c\u529b\u80a1|\u591a\u6101\u5584\u611f|\u6267\u7740|\u6b27\u7f8e|\u91cd\u8272\u8f7b\u53cb|\u544a\u767d|\u597d\u4ea4\u9645|\u5174\u8da3\u5e7f\u6cdb|\u82b1\u5fc3\u841d\u535c|\u53c8\u4e00\u5b63|\u597d\u5927\u559c\u529f|\u60b2\u75db|\u7535\u8111\u9ad8\u624b|\u59a9\u5a9a|\u806a\u660e|\u82e6\u6da9|\u723d\u6717|\u5b69\u5b50|\u56de\u5fc6|\u59d0\u59b9|\u4fdd\u5b88|\u5a46\u5a46\u5988\u5988|\u6599\u4e8b\u5982\u795e|\u80fd\u8bf4\u4f1a\u9053|\u8c6a\u653e\u4e0d\u7f81|\u6734\u7d20|\u6e05\u65b0|\u5148\u77e5|\u7280\u5229|\u6e29\u6696|\u597d\u5fc3\u80a0|\u5065\u8c08|\u5206\u624b|\u5c11\u8a00\u5be1\u8bed|\u5185\u5411\u5bb3\u7f9e|\u539a\u9053|\u4ed4\u7ec6|\u8868\u91cc\u4e0d\u4e00|\u4e25\u4e8e\u5f8b\u5df2|\u5bbd\u4ee5\u5f85\u4eba|\u795e\u4eba|\u77db\u76fe|\u963f\u72f8|\u6d3b\u6cfc\u53ef\u7231|\u6298\u5b50\u620f|\u5973\u751f|\u6e29\u67d4\u4f53\u8d34|\u62dc\u91d1|\u98ce\u8da3|\u6587\u9759|\u6d6e\u8e81|\u8d24\u60e0|\u4e00\u543b|\u81ea\u7136\u5446|\u70ed\u60c5|\u6210\u719f|\u5b88\u8bfa|\u52e4\u52b3|\u660e\u661f|\u7ec6\u5fc3\u8c28\u614e|\u5f88\u4f1a\u88c5|\u52e4\u52b3\u80fd\u5e72|\u5bc2\u5bde|\u679c\u65ad|\u5f7b\u591c\u4e0d\u7720|\u82e6\u903c\u7537|\u4e00\u7f15\u58a8\u9999|\u6f66\u8349\u8d74\u543b|\u66ae\u8272\u5e74|\u7f31\u7efb\u601d\u4eba|\u5b89\u7a33\u591a\u597d|\u8bcd\u4e0d\u8fbe\u610f|\u8d85\u901f\u516c\u8def|\u4f60\u7684\u76ee\u5149|\u4e00\u987e\u503e\u57ce|\u6c34\u716e\u4eca\u751f|\u5c3d\u60c5\u5632\u7b11|\u82b1\u5f00\u6d45\u590f|\u62e5\u4f60\u4e45\u6696|\u7ed9\u6211\u80cc\u5f71|\u660e\u5a9a\u5982\u521d|\u4e1d\u7af9\u8f7b\u5531|\u8a00\u591a\u5fc5\u5931|\u964c\u4e0a\u521d\u5b89|\u5f71\u4f34\u4eba\u4e45|\u6211\u5728\u5bfb\u627e|\u53cb\u60c5\u900f\u652f|\u52a8\u6f2b|\u6e05\u68a6\u6270\u5fc3|\u4e0e\u4f60\u521d\u89c1|\u4f53\u4f1a\u5fc3\u75db|\u7231\u82e5\u9022\u65f6|\u5815\u843d\u51e0\u751f|\u7a33\u6743\u6491\u573a|\u65e0\u8a00\u60c5\u8bdd|\u522b\u7231\u592a\u6ee1|\u5b64\u72ec\u6210\u6027|\u751f\u751f\u4e16\u4e16|\u4e3a\u541b\u503e\u5fc3|\u67aa\u6253\u5929\u4e0b|\u4e00\u604b\u503e\u57ce|\u6211\u5931\u4f60\u5fc3|\u51c9\u8584\u4e4b\u4eba|\u72c2\u91ce\u7537\u5b69|\u8bdd\u8bed\u4eb2\u5bc6|\u60c5\u6df1\u5982\u8bb8|\u773c\u524d\u8352\u829c|\u65e7\u91cc\u8fdf\u66ae|\u9752\u7af9\u4e88\u6211|\u6e05\u98ce\u996e\u9732|\u6e29\u67d4\u91ce\u517d|\u4f51\u4f60\u559c\u4e50|\u6df1\u7231\u4e0e\u5426|\u82b1\u5929\u9152\u5730|\u5404\u751f\u6b22\u559c|\u6cbb\u6108\u7cfb|\u5934\u6761\u7f8e\u5973|\u82b1\u5bb9\u8c8c|\u98ce\u4ea6\u6709\u60c5|\u7b11\u8138\u76f8\u8fce|\u8bf4\u5fd8\u662f\u8c0e|\u50ac\u6cea\u7f6a\u4f9b|\u4e0d\u5ff5\u8fc7\u5f80|\u6298\u6708\u716e\u9152|\u65e7\u6d41|\u968f\u9047\u800c\u5b89|\u79bb\u4e0d\u5f00|\u79bb\u4eba\u6bc1\u5fc3|\u9152\u4e0e\u5fc3\u4e8b|\u82b1\u8774\u8776|\u7d20\u5e74\u51c9\u97f3|\u5014\u5f3a\u7684\u5b69\u5b50|\u6342\u773c\u85cf\u6cea|\u5957\u8def\u64a9\u4eba|\u52ff\u5fd8\u521d\u5fc3|\u4e0d\u5982\u79bb\u53bb|\u9752\u6885\u716e\u9152|\u590f\u82b1\u4f9d\u65e7|\u5b64\u72ec\u6210\u75c5|\u59d4\u5c48|\u5507\u60c5\u7231\u4eba|\u806a\u6167\u73b2\u73d1|\u547c\u4e4b\u6b32\u51fa|\u65e7\u65f6\u6a21\u6837|\u6211\u7684\u65e7\u7231|\u5439\u4e71\u5fc3\u4e8b|\u68a6\u5165\u8584\u51c9|\u54ac\u8033\u6735|\u5ff5\u5ff5\u4e0d\u5fd8|\u6cab\u79bb\u4f24\u82b1|\u5982\u68a6\u5982\u5e7b|\u76f8\u89c1\u6068\u665a|\u6e05\u6cea\u5165\u5589|\u4e50\u89c2|\u68a6\u4e2d\u4e0e\u4f60|\u7b11\u5f04\u6e05\u98ce|\u903e\u671f\u5b88\u5019|\u6700\u521d\u6a21\u6837|\u543b|\u7406\u667a\u7684\u5973\u5b50|\u4e00\u5ff5\u6094|\u5fd9\u7740\u8001\u53bb|\u4e22\u4e86\u6e29\u67d4|\u4e00\u751f\u9189\u610f|\u60c5\u5b9a\u4eca\u751f|\u6df7\u642d|\u751f\u6d3b|\u4f5c\u8327\u81ea\u7f1a|\u5982\u4f60\u7b28\u62d9|\u7e41\u534e\u5df2\u5c3d|\u82df\u5ef6\u6b8b\u5598|\u4e00\u5ff5\u4e4b\u95f4|\u6e05\u98ce\u4e0e\u4f60|\u4f60\u7684\u8138\u988a|\u6cea\u4e0d\u80af\u8d70|\u538c\u6076\u4eba\u5fc3|\u65e0\u75c5\u547b\u541f|\u6d6e\u751f\u672a\u6b47|\u75af\u8a00\u75af\u8bed|\u6211\u653e\u4f60\u8d70|\u5b89\u4e8e\u6b64\u751f|\u5403\u8d27|\u843d\u5355\u604b\u4eba|\u6ee5\u60c5\u7a7a\u5fc3|\u7a33\u5750\u6c5f\u5c71|\u773c\u6cea\u79c1\u9003"
                .split("\\|")));
        // The list is still empty here, so inserting at index 0 is the same as appending.
        tagList.add(0,defaultList);

        // Passes the same selectedTags object that this activity changes and later returns in the
        // result, rather than building a new list.
        tagListAdapter = new TagListAdapter(tagList,selectedTags);
        tagListAdapter.setOnTagSelectedListener(new TagListAdapter.OnTagSelectedListener() {
            @Override
            public void onTagSelected(String tag) {
                Logger.log("sloth onTagClicked...+"+tag);
                // A tag that is already selected is ignored, and tagsChanged stays as it was. Once
                // three tags are held, a toast is shown and nothing is added. Example: with [A, B,
                // C], tapping D shows the toast and tapping B does nothing.
                if (!selectedTags.contains(tag)) {
                    if (selectedTags.size() >= 3) {
                        ToastUtils.show(R.string.Am);
                    }
                    else {
                        selectedTags.add(tag);
                        tagsChanged = true;
                        refreshTitleView();
                    }
                }
            }
        });
        tagGridView.setAdapter(tagListAdapter);

        // Draws the header once so that tags passed in by the caller are visible before any tap.
        refreshTitleView();
    }

    @Override
    protected void onTitleBarMenuClicked(int titleId) {
        // The base class handles the click first; this override then sets the result and closes
        // the activity.
        super.onTitleBarMenuClicked(titleId);
        //setResult to calling activity.
        int resultCode = 2;
        if (tagsChanged) resultCode = 1;
        // selectedTags is a raw ArrayList, so this call resolves to the Serializable overload of
        // putExtra.
        setResult(resultCode,new Intent().putExtra("data",selectedTags));
        // setResult is called before finish so that the caller receives this code and intent when
        // the activity closes.
        finish();
    }

    /**
     * Hides the whole header row when the list is empty and returns early. Otherwise it shows one
     * view for each position that exists and hides the rest. Example: with size 2, the first and
     * second views show the tags at indexes 0 and 1, and the third view is set to GONE. The
     * CharSequence casts are needed because the raw list returns Object.
     */
    private void refreshTitleView(){
        if (selectedTags == null || selectedTags.isEmpty()) {
            selectedTagsLayout.setVisibility(View.GONE);
            return;
        } else {
            selectedTagsLayout.setVisibility(View.VISIBLE);

            int size = selectedTags.size();
            Logger.log("sloth  refreshTitleView....."+selectedTags);
            if (size >= 1) {
                firstTagView.setVisibility(View.VISIBLE);
                firstTagView.setText( (CharSequence)selectedTags.get(0));
            }
            else firstTagView.setVisibility(View.GONE);

            if (size >= 2) {
                secondTagView.setVisibility(View.VISIBLE);
                secondTagView.setText( (CharSequence)selectedTags.get(1));
            } else secondTagView.setVisibility(View.GONE);

            if (size >= 3) {
                thirdTagView.setVisibility(View.VISIBLE);
                thirdTagView.setText( (CharSequence)selectedTags.get(2));
            } else thirdTagView.setVisibility(View.GONE);
        }
    }

    //////////////////////////////////////////// inner adapters /////////////////////////////////////
    public interface OnTagTypeChangeListener {
        /**
         * Called with the new index only when it differs from the type that is currently selected.
         */
        void onTypeChanged(int selectedIndex); //refresh the data.
    }
    /**
     * Binds each type name to a label in the horizontal row and tracks which type is selected. A
     * tap on a different label updates the selection, rebinds all items and notifies the listener.
     */
    public class TagTypeAdapter extends RecyclerView.Adapter {

        private List typeNames = new ArrayList<>();//store diff type name.
        /**
         * Starts at 0, so tapping the first type before any other has been chosen fires no
         * callback.
         */
        private int selectedTypeIndex = 0;//set first

        private OnTagTypeChangeListener typeClickListener;

        /**
         * Copies the given list. A null or empty argument leaves the previous type list unchanged.
         */
        public void setTypes(List typeList){
            if (typeList != null && typeList.size() > 0)
                typeNames = new ArrayList<>(typeList);
        }
        @Override
        public int getItemCount() {
            return typeNames.size();
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder,final int position) {
            // The cast holds because onCreateViewHolder only ever returns a TagTypeViewHolder.
            bindTypeItem((TagTypeViewHolder) holder,position);
        }
        public void bindTypeItem(TagTypeViewHolder cv,final int index){
            Logger.log("sloth  onBindViewHolder  "+index);
            // Skips positions past the end of the list. A null name also returns early, so a
            // reused holder keeps the text and click listener from its earlier bind.
            if (index <= typeNames.size()-1) {
                final String typeName  = (String)typeNames.get(index);
                if (null == typeName) {
                    return;
                }
                cv.label.setText(typeName);
                // The lambda captures this item's index. Example: with 0 selected, tapping item 1
                // sets selectedTypeIndex to 1, rebinds the row and sends 1 to the listener;
                // tapping item 1 again does nothing.
                cv.label.setOnClickListener(v -> {
                    if (selectedTypeIndex != index) {
                        selectedTypeIndex = index;
                        notifyDataSetChanged();
                        if (typeClickListener != null)
                            typeClickListener.onTypeChanged(index);
                    }
                });
            }
        }
        public void setTypeChangeListener(OnTagTypeChangeListener listener) {
            typeClickListener = listener;
        }
        @Override
        public TagTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.log("sloth  onCreateViewHolder  "+viewType);
            // Inflating with a null parent means the item root's layout_* attributes are not
            // applied, so the layout manager's default layout params are used for the item.
            View layout = LayoutInflater.from(TagChooseActivity.this).inflate(R.layout.Y4, null, false);
            return new TagTypeViewHolder(layout);
        }

        /**
         * Looks up the label view once when the holder is created, so each bind only sets its text
         * and click listener.
         */
        class TagTypeViewHolder extends RecyclerView.ViewHolder {

            private TextView label;

            public TagTypeViewHolder(View itemView) {
                super(itemView);
                label = (TextView)itemView.findViewById(R.id.Oq);
            }
        }
    }
}
