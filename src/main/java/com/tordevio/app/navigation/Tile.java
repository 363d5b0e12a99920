/*
 * Identifies a map tile by x, y and level, with equality and hashing over all three so tiles can
 * serve as hash keys.
 */
package com.tordevio.app.navigation;

public class Tile {

  public int x, y, level;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Tile tile = (Tile) o;

    if (level != tile.level) return false;
    if (x != tile.x) return false;
    if (y != tile.y) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the fields with multiplier 31. For example, level 1, x 2, y 3 gives 31·1+2 = 33,
    // then 31·33+3 = 1026.
    int result = level;
    result = 31 * result + x;
    result = 31 * result + y;
    return result;
  }

}
