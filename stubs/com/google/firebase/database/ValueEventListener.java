// Stand-in for the Firebase realtime database's value listener.
package com.google.firebase.database;

public interface ValueEventListener {
	void onDataChange(DataSnapshot dataSnapshot);

	void onCancelled(DatabaseError databaseError);
}
