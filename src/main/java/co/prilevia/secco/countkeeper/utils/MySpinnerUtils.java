package co.prilevia.secco.countkeeper.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import co.prilevia.secco.countkeeper.R;

public class MySpinnerUtils {

    /**
     * code and description are parallel arrays. The codes give the item count and the match for
     * currentValue; the descriptions give the shown text.
     */
    public static void setupSpinner(CharSequence[] code, CharSequence[] description,
                                    String currentValue, int id, Activity activity,
                                    AdapterView.OnItemSelectedListener onItemSelectedListener) {
        Spinner spinner = activity.findViewById(id);
        MySpinnerAdapter adapter = new MySpinnerAdapter(activity, code, description);

        // The listener is attached before the adapter and selection, so it can also receive the
        // initial selection.
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        spinner.setAdapter(adapter);

        int position = 0;
        // First match wins. Example: codes {"a","b"} with currentValue "b" give position 1; no
        // match leaves position equal to code.length. A null currentValue throws.
        for (CharSequence stringInCycle : code) {
            if (currentValue.equals(stringInCycle.toString())) {
                Log.d("CountKeeper", "MySpinnerUtils setupSpinner position: " + position + " | currentValue: " + currentValue);
                break;
            }
            position++;
        }

        // With no match the spinner keeps its default selection.
        if (position < code.length) {
            spinner.setSelection(position);
        } else {
            Log.w("CountKeeper", "MySpinnerUtils setupSpinner position: " + position + " out of bound");
        }
    }

    private static class MySpinnerAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final CharSequence[] mDescArray;
        private final CharSequence[] mCodeArray;

        MySpinnerAdapter(Context context, CharSequence[] codeArray, CharSequence[] descArray) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDescArray = descArray;
            mCodeArray = codeArray;
            Log.d("CountKeeper", "MySpinnerAdapter descArray length: " + descArray.length + " | codeArray length: " + codeArray.length);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                // Both layouts must contain android.R.id.text1, otherwise setText throws.
                convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            }
            TextView text = convertView.findViewById(android.R.id.text1);

            Log.v("CountKeeper", "MySpinnerAdapter.getDropDownView position: " + position + " | title: " + getItem(position));
            text.setText(getItem(position));

            return convertView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView text = convertView.findViewById(android.R.id.text1);

            Log.v("CountKeeper", "MySpinnerAdapter.getView position: " + position + " | title: " + getItem(position));
            text.setText(getItem(position));

            return convertView;
        }

        /**
         * The number of items in the list is determined by the number of codes
         * in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return mCodeArray.length;
        }

        /**
         * Returns the description at the given position, or an empty string
         * when the position exceeds the description array.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public String getItem(int position) {

            // When the description array is shorter than the code array, the extra positions show
            // as empty text.
            if (position < mDescArray.length) {
                String value = mDescArray[position].toString();
                Log.d("CountKeeper", "MySpinnerAdapter.getItem position: " + position + " | title: " + value);
                return value;
            } else {
                Log.w("CountKeeper", "MySpinnerAdapter.getItem position EXCEEDS " + position);
                return "";
            }
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }
    }

}
