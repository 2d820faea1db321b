/*
 * Shows a user's display name, found by id in the given users map, as a label that responds to
 * mouse clicks and hovering.
 */
package com.obnedor.timebox.submit;

import java.util.Map;

import javax.swing.JLabel;

class UserLabel extends JLabel {
  String id;
  String name;
  private final String userId;
  private final Map usersMap;
  final SubmitExtensionWidget widget;
  UserLabel(final SubmitExtensionWidget w, final String userId, final Map users) {
    super();
    this.widget = w;
    this.userId = userId;
    this.usersMap = users;
    this.id = userId;
    // If the map has no entry for the id, the name and text are null.
    name = (String) usersMap.get(id);
    this.addMouseListener(new UserLabelMouseListener(this));
    this.setText(name);
  }
}
