/*
 * Shows the list of quality configurations and a line of text that names the current choice.
 * onCreate finds the views, reads the saved quality mode and shows its name. It then builds the
 * adapter with that mode as the initially selected position. The adapter's selection listener
 * keeps the text in step with each later choice.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.call2.QualityModeManager;
import app.call2.VideoResolution;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

/**
 * 画质设置Activity
 * 用于选择和配置应用的画质模式
 */
public class SynchQualityActivity extends BasicActivity {

  // 布局ID方法
  @Override
  protected int myLayoutId() {
    return R.layout.u0; // 使用现有布局ID
  }

  // UI组件
  private ListView listView; // 画质列表
  private SynchQualityAdapter adapter; // 适配器
  private TextView infoText; // 信息文本视图

  // 数据
  private VideoResolution selectedItem; // 当前选中的画质项

  /**
   * 生命周期方法：创建Activity
   * 初始化UI和事件监听
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 设置标题
    setTitle(R.string.Jf);

    // 初始化UI组件
    initViews();

    // 获取当前画质模式并设置选中项
    int qualityMode = QualityModeManager.getQualityModeType();
    // The saved mode value is used both to look up the configuration and as the list position.
    selectedItem = QualityModeManager.getQualityConfig(qualityMode);
    // initViews must have run first, since this writes to infoText.
    updateInfoText();

    // 创建适配器
    adapter = new SynchQualityAdapter(this, qualityMode);

    // 设置事件监听
    adapter.setOnItemSelectedListener(new SynchQualityAdapter.OnItemSelectedListener() {
      @Override
      public void onItemSelected(VideoResolution selected, int index) {
        // A null entry keeps the previously shown name.
        if (selected != null) {
          selectedItem = selected;
          updateInfoText();
        }
      }
    });

    // 设置适配器
    listView.setAdapter(adapter);
  }

  private void updateInfoText() {
    if (selectedItem != null) {
      // The profile name is inserted into a format string taken from resources.
      infoText.setText(String.format(getString(R.string.Kf), selectedItem.profileName));
    }
  }

  /**
   * 初始化视图组件
   */
  private void initViews() {
    listView = findViewById(R.id.xq);
    infoText = findViewById(R.id.wq);
  }
}
