/*
 * Supplies rows for a list of forum articles. Each row shows the author's name in a bundled bold
 * font, the date as MM/dd/yyyy, view and comment counts with singular or plural labels, the
 * article text with Java escapes turned back into characters, and the author's picture. Tapping a
 * row stores its Article in Commons.article. When Commons.articlelistguide is "myarticles" it then
 * opens EditMyArticleActivity, and otherwise CommentActivity. filter matches the query against
 * either the author's name or the raw article text.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.CommentActivity;
import com.selvirex.selvirex.main.EditMyArticleActivity;
import com.selvirex.selvirex.models.Article;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public class ForumListAdapter extends BaseAdapter {

    private ArrayList<Article> _datas = new ArrayList<>();
    private ArrayList<Article> _alldatas = new ArrayList<>();
    private Context _context;

    public ForumListAdapter(Context mcontext){
        _context = mcontext;
    }

    /**
     * Keeps the caller's list by reference and copies it into the working list without notifying
     * the view.
     */
    public void setDatas(ArrayList<Article> datas){
        _alldatas = datas;
        _datas.clear();
        _datas.addAll( _alldatas);
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return this._datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this._datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomHolder holder = null;
        View row = convertView;
        if (row == null) {
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_article_list, parent, false);

            holder.picture = row.findViewById(R.id.picture);
            holder.name = row.findViewById(R.id.name);
            holder.article = row.findViewById(R.id.article);
            holder.date = row.findViewById(R.id.date);
            holder.views = row.findViewById(R.id.views);
            holder.comments = row.findViewById(R.id.comments);
            holder.progressBar = row.findViewById(R.id.progressBar);

            row.setTag(holder);
        } else {
            holder = (CustomHolder) row.getTag();
        }

        final Article entity = _datas.get(position);

        // The font is loaded from the assets folder on every bind. The file name must match an
        // asset at the root of assets, or createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(_context.getAssets(),
                "Quicksand-Bold.otf");
        holder.name.setText(entity.getUserName());
        holder.name.setTypeface(tf);

        // The stored date is parsed as milliseconds since the epoch and formatted in the default
        // time zone, so "0" shows as 01/01/1970 in UTC. An empty or non-numeric value throws.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = sdf.format(new Date(Long.parseLong(entity.getDate())));
        holder.date.setText(dateString);

        // Only a count of exactly 1 takes the singular label: 1 gives "1 view", while 0 and 2 both
        // take the plural resource.
        if(entity.getViews() == 1){
            holder.views.setText(String.valueOf(entity.getViews()) + " " + _context.getString(R.string.view));
        }else {
            holder.views.setText(String.valueOf(entity.getViews()) + " " + _context.getString(R.string.views));
        }

        if(entity.getComments() == 1){
            holder.comments.setText(String.valueOf(entity.getComments()) + " " + _context.getString(R.string.comment));
        }else {
            holder.comments.setText(String.valueOf(entity.getComments()) + " " + _context.getString(R.string.comments));
        }
        // Turns escape sequences in the stored text into real characters, so a backslash followed
        // by n is shown as a line break.
        holder.article.setText(StringEscapeUtils.unescapeJava(entity.getArticle()));

        // Final copy of holder for the Callback, which hides the spinner when the picture loads or
        // fails.
        final CustomHolder h = holder;
        Picasso.with(_context).load(entity.getUserPictureUrl()).error(R.drawable.noresult).
                placeholder(R.drawable.noresult).into(holder.picture, new Callback() {
            @Override
            public void onSuccess() {
                h.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }

            @Override
            public void onError() {
                h.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        });

        row.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // Set before either activity starts so the article is in the shared field when it
                // runs.
                Commons.article = entity;

                // Called on articlelistguide, so that field must be non-null when a row is tapped;
                // any value other than "myarticles" opens the comments screen.
                if(Commons.articlelistguide.equals("myarticles")){
                    Intent intent = new Intent(_context, EditMyArticleActivity.class);
                    _context.startActivity(intent);

                }else {
                    Intent intent = new Intent(_context, CommentActivity.class);
                    _context.startActivity(intent);
                }
            }
        });

        return row;
    }

    class CustomHolder {
        CircleImageView picture;
        TextView name, date, views, comments, article;
        ProgressBar progressBar;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase();
        _datas.clear();
        if (charText.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            // The name is tested first and the text only in the else branch, so an article
            // matching both is added once. The text is compared raw, so an escape sequence is
            // matched as its separate characters.
            for (Article article : _alldatas) {

                if(article != null) {
                    if (article.getUserName().toLowerCase().contains(charText)) {
                        _datas.add(article);

                    }else if (article.getArticle().toLowerCase().contains(charText)){
                        _datas.add(article);
                    }
                }

            }
        }

        this.notifyDataSetChanged();
    }

}
