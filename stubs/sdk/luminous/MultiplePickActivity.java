// Small replacement of the multiple-image picker that the note editor starts with the action
// "luminous.ACTION_MULTIPLE_PICK" (outside code, not served): it lists the device's images from
// the media store, the user ticks several, and OK answers their paths in "all_path". Nothing
// ticked answers nothing.
package luminous;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.branevel.haitao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MultiplePickActivity extends Activity {
	private final Set<String> mPicked = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();
		}
		findViewById(R.id.imgNoMedia).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gallery_item, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
				ImageLoader.getInstance().displayImage("file://" + getItem(position), (ImageView) item.findViewById(R.id.imgQueue));
				item.findViewById(R.id.imgQueueMultiSelected).setVisibility(mPicked.contains(getItem(position)) ? View.VISIBLE : View.GONE);
				return item;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridGallery);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mPicked.remove(adapter.getItem(position)))
					mPicked.add(adapter.getItem(position));
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!mPicked.isEmpty())
					setResult(RESULT_OK, new Intent().putExtra("all_path", mPicked.toArray(new String[0])));
				finish();
			}
		});
	}
}
