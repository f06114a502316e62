/*
 * Test screen for Sugar ORM: it shows the first stored Book, or "Empty" when the table has no
 * rows, and saves a new Book titled Title on each tap of the text.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;

import tpc.mobile.t2parking.dondeestaciono.model.Book;

public class SugarTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_sugar);

        TextView tv = (TextView) findViewById(R.id.vText);

        if (SugarRecord.count(Book.class) <= 0) {
            tv.setText("Empty");
        } else {
            Book book = SugarRecord.listAll(Book.class).get(0);
            tv.setText(book.toString());
        }

        // The text is set only in onCreate, so a saved book appears only after the activity is
        // created again.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Book book = new Book();
                book.setTitle("Title");
                book.save();
            }
        });


    }

}
