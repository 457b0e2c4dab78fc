/*
 * Splits a command line into a main argument (the first element, or "" when the array is empty)
 * and an optional alias that follows "-a". The setters change both values, and toArray rebuilds an
 * array from them. copy reparses the array given to the constructor, so it does not carry over
 * changes made through the setters.
 */
package com.ca;

import java.util.ArrayList;
import java.util.List;

public class Arguments  {
  private static final String ALIAS_OPTION = "-a";
  private String alias;
  private String mainArgument;
  private final String[] args;

  public Arguments(String[] args) {
    this.args = args;
    mainArgument = args.length > 0 ? args[0] : "";
    for (int i = 1; i < args.length; i++) {
      // A trailing "-a" with no value after it is ignored, and a later "-a" pair overwrites an
      // earlier alias.
      if (ALIAS_OPTION.equals(args[i]) && i + 1 < args.length) {
        alias = args[i + 1];
        i++;
      }
    }
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getMainArgument() {
    return mainArgument;
  }

  public void setMainArgument(String mainArgument) {
    this.mainArgument = mainArgument;
  }


  public String[] toArray() {
    List<String> args = new ArrayList<String>();
    args.add(mainArgument);
    if (alias != null) {
      args.add(ALIAS_OPTION);
      args.add(alias);
    }
    return args.toArray(new String[args.size()]);
  }

  public Arguments copy() {
    return new Arguments(args);
  }
}
