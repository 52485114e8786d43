package com.mirozo.qzqfightoutside.community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;

/**
 * 文章列表页：承载 ArticleListFragment。The "isdelete" extra (true when an admin opens it from the
 * settings screen) is handed to the fragment as its argument of the same name; the fragment then
 * allows deleting an article by long press.
 */
public class ArticleListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        boolean isDelete = getIntent().getBooleanExtra("isdelete", false);
        TextView title = findViewById(R.id.article_list_title);
        title.setText(isDelete ? "删除文章" : "文章列表");
        findViewById(R.id.article_list_back).setOnClickListener(this);
        // After a recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            ArticleListFragment fragment = new ArticleListFragment();
            Bundle args = new Bundle();
            args.putBoolean("isdelete", isDelete);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.article_list_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_list_back) {
            finish();
        }
    }
}
