/*
 * Shows one creator's details and tints the action bar. It wraps the Creator passed in the Intent
 * in a BSCreator and hands that to a CreatorDetailFragment.
 */
package com.lanriza.OneSpark.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.fragments.CreatorDetailFragment;
import com.lanriza.OneSpark.models.BSCreator;
import com.lanriza.OneSpark.models.Creator;

public class CreatorDetailActivity extends Activity {

	public static final String CREATOR_KEY = "creatorKey";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_creator_detail);
        try {
            // A missing color resource only skips the tint; the screen still opens.
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onespark_dark_purple)));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        BSCreator creator = null;
		try {
			// Any failure here, such as absent extras or a value of another type, leaves creator
			// null, and the fragment is then created with null.
			Creator partialCreator = (Creator) getIntent().getExtras().getSerializable(CREATOR_KEY);
			creator = new BSCreator(partialCreator);

		} catch (Exception e) {
			e.printStackTrace();
		} 

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, CreatorDetailFragment.newInstance(creator)).commit();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.creator_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
