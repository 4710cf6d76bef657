/*
 * Declares the entry point that fills an EditBirthdayActivity's injected fields.
 */
package com.cyrazo.android.home.home.birthday.edit;

public interface EditBirthdayActivity_GeneratedInjector {
  void injectEditBirthdayActivity(EditBirthdayActivity editBirthdayActivity);
}
