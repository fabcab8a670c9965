package unnamed;

import engine.core.ui.BaseCanvas;
import engine.core.ui.DialogBox;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Key handling for the menus, item and shop navigation, and the hide-notify handling.
public class GameScreen extends BaseCanvas {
    private static final byte MENU_LIMIT = 80;
    public static final boolean DEBUG_MODE = false;

    /* gates the option at index 3 of the first menu */
    private static boolean allowSpecial = true;
    int[] intData;
    int frameCounter;
    byte coinCount;
    byte charWidth;
    byte barOffset;
    int selectedTab;
    /**
     * itemCount, itemIndex and inputHistory are static, so the story list position is shared by
     * every GameScreen.
     */
    static byte itemCount = 0;
    static byte itemIndex = 0;
    static short[] inputHistory = null;
    byte cursor;
    byte[] levelOrder;
    byte hintLevel;
    byte quantity;
    boolean fired;
    byte fadeLevel;
   
    public static Player2 board;
    public static GoodsList itemMenu;
    static boolean effectsOn = false;
    static byte dialogType = 0;
    Player musicPlayer;
    DialogBox currentPage;
    static short[][] goodsStats;
    static short[][] slotLevels;
    private static boolean confirmed = false;
   
    /**
     * action picks the menu, 0 to 4. Keys are polled in a fixed order, so each if-else chain
     * handles only the first key it finds pressed.
     */
    private void handleKeyAction(int action) {
          switch (action) {
            case 0:
                      // Keys 29 to 32 set fadeLevel to 0 through 3. Keys 33 to 38 also set
                      // autoFire or reinforceEnabled on board, or set effectsOn. Level 3 and the
                      // effectsOn keys act only while allowSpecial is true.
                      if (isKeyPressed(null, 29)) {
                          fadeLevel = 0;
                      } else if (isKeyPressed(null, 30)) {
                          fadeLevel = 1;
                    }else if (isKeyPressed(null, 31)) {
                        fadeLevel = 2;
                  } else if (isKeyPressed(null, 32)) {
                        if (allowSpecial) {
                            fadeLevel = 3;
                        }
                    } else if (isKeyPressed(null, 33)) {
                          fadeLevel = 0;
                          board.autoFire = true;
                      } else if (isKeyPressed(null, 34)) {
                          fadeLevel = 0;
                          board.autoFire = false;
                      } else if (isKeyPressed(null, 35)) {
                          fadeLevel = 1;
                          board.reinforceEnabled = true;
                      } else if (isKeyPressed(null, 36)) {
                          fadeLevel = 1;
                          board.reinforceEnabled = false;
                      } else if (isKeyPressed(null, 37)) {
                          if (allowSpecial) {
                              fadeLevel = 3;
                              effectsOn = true;
                        }
                    } else if (isKeyPressed(null, 38) && allowSpecial) {
                        fadeLevel = 3;
                        effectsOn = false;
                      }
                  break;

            case 1:
                      // Key 39 disables currentPage and key 40 enables it again.
                      if (isKeyPressed(null, 39)) {
                          currentPage.setEnabled(false);
                      } else if (isKeyPressed(null, 40)) {
                          currentPage.setEnabled(true);
                      }
                  break;

            case 2:
                switch (hintLevel) {
                    case 0:
                        if (isKeyPressed(null, 43)) {
                              // Keys 43, 44 and 45 pick visible rows 0, 1 and 2, tracked as
                              // baseHeight at panelHeight plus 0, 25 or 50. Pressing the key of
                              // the row already highlighted opens the purchase step. Any other row
                              // key moves cursor by the row distance; for example, going from row
                              // 2 to row 0 subtracts 2.
                              if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                  // The price is column 1 of the goodsStats row chosen through
                                  // levelOrder at cursor. hintLevel 1 opens the quantity choice
                                  // when pointsLimit covers one unit. Otherwise hintLevel 2 holds
                                  // until key 24 is pressed.
                                  if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                      hintLevel = 1; 
                                    } else {
                                      hintLevel = 2;
                                  }
                                } else {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                        cursor--;
                                  } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                        cursor -= 2;
                                    }
                                    itemMenu.baseHeight = itemMenu.panelHeight;
                                    // The byte cast is needed because unary minus yields an int.
                                    // Every change of selection resets barOffset to minus
                                    // charWidth.
                                    barOffset = (byte) -charWidth;
                                }
                      } else if (isKeyPressed(null, 44)) {
                          if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                    hintLevel = 1; 
                                  } else {
                                    hintLevel = 2;
                                }
                              } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                      cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      cursor++;
                                  }
                                  itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                  barOffset = (byte) -charWidth;
                              }
                    } else if (isKeyPressed(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                            if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                  hintLevel = 1; 
                              } else {
                                  hintLevel = 2;
                              }
                            } else {
                              if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor++;
                              } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor += 2;
                                  }
                                  itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                  barOffset = (byte) -charWidth;
                              }
                    } else if (isKeyPressed(null, 46)) {
                        if (cursor > 0) {
                              cursor--;
                              barOffset = (byte) -charWidth;
                          }
                        if (itemMenu.baseHeight > itemMenu.panelHeight) {
                              itemMenu.baseHeight -= 25;
                          }
                } else if (isKeyPressed(null, 47)) {
                          // cursor stays within levelOrder, from 0 to its length minus 1.
                          if (cursor < levelOrder.length - 1) {
                              cursor++;
                              barOffset = (byte) -charWidth;
                          }
                        // The highlight moves down one row per press until it reaches row 2; after
                        // that only cursor advances. The cursor > 0 check keeps the highlight on
                        // row 0 when the list has one entry.
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && cursor > 0) {
                              itemMenu.baseHeight += 25;
                          }
                    }
                  break;
                case 1:
                      if (isKeyPressed(null, 41)) {
                          // Another unit is allowed only if the total still fits pointsLimit. For
                          // example, with a price of 30 and a quantity of 2, a third unit needs
                          // pointsLimit of at least 90. Key 42 never takes quantity below 1.
                          if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1] * (quantity + 1)) {
                                quantity++;
                            }
                      } else if (isKeyPressed(null, 42) && quantity > 1) {
                          quantity--;
                        }
                    break;
                case 2:
                        if (isKeyPressed(null, 24)) {
                          hintLevel = 0;
                            // Key 24 returns hintLevel to browsing before setStage(7) is called.
                            setStage(7);
                        }
                    break;
                }
                break;

            case 3:
                switch (hintLevel) {
                    case 0:
                        if (isKeyPressed(null, 43)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                // In this tab, cursor and itemMenu.cursor move together and must
                                // stay equal. Confirming the highlighted row calls chooseMode
                                // instead of checking points.
                                chooseMode();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor--;
                                    itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    cursor -= 2;
                                    itemMenu.cursor -= 2;
                                  }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                    } else if (isKeyPressed(null, 44)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                chooseMode();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    cursor--;
                                    itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor++;
                                    itemMenu.cursor++;
                                }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                            }
                    } else if (isKeyPressed(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                chooseMode();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor++;
                                    itemMenu.cursor++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor += 2;
                                    itemMenu.cursor += 2;
                                }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                    } else if (isKeyPressed(null, 46)) {
                        // Up only acts once itemMenu.cursor is at least 3, and cursor is copied
                        // from itemMenu.cursor after each step.
                        if (itemMenu.cursor >= 3) {
                                if (itemMenu.cursor > 0) {
                                    itemMenu.cursor--;
                                      cursor = itemMenu.cursor;
                                      barOffset = (byte) -charWidth;
                                  }
                                if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                    itemMenu.baseHeight -= 25;
                                  }
                            }
                } else if (isKeyPressed(null, 47) && itemMenu.items.size() > 3 && itemMenu.cursor != itemMenu.items.size()) {
                        if (itemMenu.cursor < itemMenu.items.size() - 1) {
                              itemMenu.cursor++;
                            cursor = itemMenu.cursor;
                                barOffset = (byte) -charWidth;
                            }
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.cursor > 0) {
                                itemMenu.baseHeight += 25;
                            }
                    }
                  break;

                case 1:
                        if (isKeyPressed(null, 41)) {
                            // Here quantity is capped by the count of the highlighted GoodsItem
                            // rather than by points. For example, with a count of 3, quantity can
                            // go 1, 2, 3.
                            if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).count >= quantity + 1) {
                          quantity++;
                            }
                        } else if (isKeyPressed(null, 42) && quantity > 1) {
                        quantity--;
                    }
                    break;
                case 2:
                        if (isKeyPressed(null, 24)) {
                          hintLevel = 0;
                        }
                    break;
                }
                break;

          case 4:
              switch (coinCount) {
                  case 0:
                      // dirty false means the list is being browsed. Confirming a row sets dirty,
                      // and keys 52 to 54 then choose among the action slots held in scrollPos.
                      // Category 1 items start on slot 0 and all others on slot 1.
                      if (!itemMenu.dirty) {
                          if (dialogType == 0) {
                              if (isKeyPressed(null, 43)) {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      if (itemMenu.cursor < itemMenu.items.size()) {
                                            if (!itemMenu.dirty) {
                                                itemMenu.dirty = true;
                                          }
                                            if (itemMenu.itemCategory((int) itemMenu.cursor) == 1) {
                                                itemMenu.scrollPos = 0;
                                            } else {
                                                itemMenu.scrollPos = 1;
                                          }
                                      }
                                } else {
                                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                            itemMenu.cursor--;
                                      } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                            itemMenu.cursor -= 2;
                                        }
                                        barOffset = (byte) -charWidth;
                                        itemMenu.baseHeight = itemMenu.panelHeight;
                                    }
                    } else if (isKeyPressed(null, 44)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                  if (itemMenu.cursor < itemMenu.items.size()) {
                                      if (!itemMenu.dirty) {
                                          itemMenu.dirty = true;
                                          }
                                      if (itemMenu.itemCategory((int) itemMenu.cursor) == 1) {
                                          itemMenu.scrollPos = 0;
                                      } else {
                                          itemMenu.scrollPos = 1;
                                      }
                                  }
                              } else {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                      itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      itemMenu.cursor++;
                                  }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                            }
                    } else if (isKeyPressed(null, 45)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (itemMenu.cursor < itemMenu.items.size()) {
                                      if (!itemMenu.dirty) {
                                          itemMenu.dirty = true;
                                        }
                                    if (itemMenu.itemCategory((int) itemMenu.cursor) == 1) {
                                        itemMenu.scrollPos = 0;
                                    } else {
                                        itemMenu.scrollPos = 1;
                                    }
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                        itemMenu.cursor++;
                                  } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                        itemMenu.cursor += 2;
                                        }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                        } else if (isKeyPressed(null, 46)) {
                            if (itemMenu.cursor > 0) {
                              itemMenu.cursor--;
                                barOffset = (byte) -charWidth;
                            } else {
                              // Up from the first item wraps to the last and puts the highlight on
                              // row 2. The check below then moves it up a row only for short
                              // lists: with 2 items, the cursor is 1 and the highlight ends on row
                              // 1. The byte cast means the list must stay under 128 items.
                              itemMenu.cursor = (byte) (itemMenu.items.size() - 1);
                              itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                            // The highlight moves up only while cursor is below 2. Further up the
                            // list, the rows scroll under a fixed highlight instead.
                            if (itemMenu.baseHeight > itemMenu.panelHeight && itemMenu.cursor < 2) {
                                itemMenu.baseHeight -= 25;
                            }
                    } else if (isKeyPressed(null, 47)) {
                            if (itemMenu.cursor < itemMenu.items.size() - 1) {
                              itemMenu.cursor++;
                                barOffset = (byte) -charWidth;
                          } else {
                              // Down from the last item wraps to the first item on the top row.
                              // The cursor > 0 check below keeps the highlight there.
                              itemMenu.cursor = 0;
                              itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                            if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.cursor > 0) {
                                itemMenu.baseHeight += 25;
                            }
                        }
                          }
                  } else if (!itemMenu.scrolling) {
                        if (isKeyPressed(null, 52)) {
                          if (itemMenu.scrollPos == 0) {
                                // When useItem returns true and the cursor is not on the first
                                // item, the cursor steps back one and the highlight moves up one
                                // row. The highlight then stays on the same item position.
                                if (itemMenu.useItem(itemMenu.cursor, board) && itemMenu.cursor > 0) {
                                  itemMenu.cursor--;
                                      if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                          itemMenu.baseHeight -= 25;
                                      }
                                  }
                                // Both flags are cleared together, which ends the action choice
                                // and goes back to browsing whether or not useItem returned true.
                                // clampCursor must run after the cursor has moved.
                                itemMenu.dirty = itemMenu.scrolling = false;
                                clampCursor();
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                itemMenu.scrollPos = 0;
                          } else {
                                // Returning here ends handleKeyAction before the tab keys 48 to 51
                                // are read. So while the highlighted item is board.weapon,
                                // secondaryWeapon or sideWeapon, this press changes nothing at
                                // all. The returns for keys 53 and 54 below behave the same way.
                                return;
                          }
                    } else if (isKeyPressed(null, 53)) {
                            if (itemMenu.scrollPos == 1) {
                              if (itemMenu.useItem(itemMenu.cursor, board) && itemMenu.cursor > 0) {
                                itemMenu.cursor--;
                                    if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                          itemMenu.baseHeight -= 25;
                                    }
                                }
                              itemMenu.dirty = itemMenu.scrolling = false;
                              clampCursor();
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                // Slot 1 can only be highlighted for items of category 2.
                                if (itemMenu.itemCategory((int) itemMenu.cursor) == 2) {
                                    itemMenu.scrollPos = 1;
                                }
                            } else {
                                return;
                            }
                        } else if (isKeyPressed(null, 54)) {
                            if (itemMenu.scrollPos == 2) {
                              // Pressing key 54 while slot 2 is already highlighted sets
                              // scrolling. This branch then reads no keys until scrolling is false
                              // again.
                              itemMenu.scrolling = true;
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                itemMenu.scrollPos = 2;
                            } else {
                                return;
                            }
                    }
                }
                break;
              case 1:
                    // selectedCase runs from 0 to 3, because key 47 stops at 3. It uses the same
                    // row scheme as the lists.
                    if (isKeyPressed(null, 43)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            itemMenu.selectedCase--;
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                            itemMenu.selectedCase -= 2;
                        }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight;
                } else if (isKeyPressed(null, 44)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                              itemMenu.selectedCase--;
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                              itemMenu.selectedCase++;
                          }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight + 25;
                } else if (isKeyPressed(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            itemMenu.selectedCase++;
                          } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            itemMenu.selectedCase += 2;
                        }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight + 50;
                } else if (isKeyPressed(null, 46)) {
                        barOffset = (byte) -charWidth;
                        if (itemMenu.selectedCase > 0) {
                          itemMenu.selectedCase--;
                        }
                        if (itemMenu.baseHeight > itemMenu.panelHeight) {
                          itemMenu.baseHeight -= 25;
                        }
                } else if (isKeyPressed(null, 47)) {
                        barOffset = (byte) -charWidth;
                        if (itemMenu.selectedCase < 3) {
                          itemMenu.selectedCase++;
                        }
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.selectedCase > 0) {
                          itemMenu.baseHeight += 25;
                        }
                    }
                  break;

              case 3:
                    // Once a story text has been shown, fired blocks every key of this tab until
                    // it is cleared.
                    if (!fired) {
                        if (isKeyPressed(null, 55)) {
                            // This list has five visible rows, panelHeight plus 0 to 100 in steps
                            // of 25, and keys 55 to 59 pick rows 0 to 4. A row key acts only when
                            // itemCount reaches that row. For example, with 3 items, keys 58 and
                            // 59 return at once, which also skips the tab keys.
                            if (itemCount < 1) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                if (itemCount > 0) {
                                    fired = true;
                                    // The text shown is storyTexts at itemIndex, so the row
                                    // arithmetic must keep itemIndex a valid index there.
                                    currentPage.show(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.textAnchor);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex -= 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex -= 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 4;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (isKeyPressed(null, 56)) {
                            if (itemCount < 2) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.show(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.textAnchor);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex -= 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 3;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (isKeyPressed(null, 57)) {
                            if (itemCount < 3) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.show(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.textAnchor);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 2;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (isKeyPressed(null, 58)) {
                            if (itemCount < 4) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.show(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.textAnchor);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex--;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 75;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (isKeyPressed(null, 59)) {
                            if (itemCount < 5) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.show(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.textAnchor);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 4;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex += 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex++;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 100;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (isKeyPressed(null, 60)) {
                            // Up and down act only with more than 5 items, and the wrap uses the
                            // length of inputHistory as the list length. Going up from 0 lands on
                            // the last index, with the highlight on the lowest row that exists.
                            // For example, a length of 3 gives row 2 (panelHeight plus 50), and a
                            // length of 8 gives row 4.
                            if (itemCount > 5) {
                                if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                    itemMenu.baseHeight -= 25;
                                }
                                if (itemIndex > 0) {
                                    itemIndex--;
                                    barOffset = (byte) -charWidth;
                                } else {
                                    itemIndex = (byte) (inputHistory.length - 1);
                                    if (inputHistory.length == 2) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                    } else if (inputHistory.length == 3) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                    } else if (inputHistory.length == 4) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 75;
                                    } else if (inputHistory.length >= 5) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 100;
                                    }
                                }
                            }
                        } else if (isKeyPressed(null, 61) && itemCount > 5) {
                            if (itemIndex < inputHistory.length - 1) {
                                itemIndex++;
                                barOffset = (byte) -charWidth;
                            } else {
                                itemIndex = 0;
                                itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                            // After a wrap to 0, the itemIndex > 0 check keeps the highlight on
                            // row 0.
                            if (itemMenu.baseHeight < itemMenu.panelHeight + 100 && itemIndex > 0) {
                                itemMenu.baseHeight += 25;
                            }
                        }
                    }
                  break;
                }
            // The tab keys 48 to 51 are read after the tab's own keys on every call for case 4,
            // unless a branch above has returned.
            if (isKeyPressed(null, 48))
                setMenuState(0);
            else if (isKeyPressed(null, 49))
                setMenuState(1);
            else if (isKeyPressed(null, 50)) {
                setMenuState(2);
            } else if (isKeyPressed(null, 51))
                    setMenuState(3);
          break;
          }
      }

    /**
     * Keeps the visible rows filled after an item leaves the list. cursor is the index of the
     * highlighted item, and the highlighted row (0, 1 or 2, read from baseHeight) must leave room
     * for the rows under it. For example, with 5 items and the highlight on row 0, a cursor of 3
     * or 4 becomes 2, so the rows show items 2, 3 and 4.
     */
    private void clampCursor() {
        if (itemMenu.baseHeight == itemMenu.panelHeight) {
            if (itemMenu.cursor >= itemMenu.items.size() - 2) {
                itemMenu.cursor = (byte) (itemMenu.items.size() - 3);
            }
        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
        if (itemMenu.cursor >= itemMenu.items.size() - 1) {
                itemMenu.cursor = (byte) (itemMenu.items.size() - 2);
        }
        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
            if (itemMenu.cursor >= itemMenu.items.size()) {
                itemMenu.cursor = (byte) (itemMenu.items.size() - 1);
          }
      }
  }

    /**
     * Switching tabs puts the highlight back on the top row and selectedCase back to 0, and stores
     * the tab number in coinCount. Tab 3 also restarts itemIndex at 0.
     */
    private void setMenuState(int i) {
        barOffset = (byte) -charWidth;
        itemMenu.baseHeight = itemMenu.panelHeight;
        itemMenu.selectedCase = 0;
        coinCount = (byte) i;
        if (coinCount == 3) {
            itemIndex = 0;
          }
        if (coinCount == 1) {
              itemMenu.selectedCase = 0;
            // selectedTab follows column 3 of the goodsStats row for board.weapon.kind: 2 gives 0,
            // 5 gives 1, 0 gives 2 and 1 gives 3. Any other value keeps the previous selectedTab.
            // board.weapon must be non-null here.
            if (goodsStats[board.weapon.kind][3] == 2) {
                selectedTab = 0;
            } else if (goodsStats[board.weapon.kind][3] == 5) {
                selectedTab = 1;
            } else if (goodsStats[board.weapon.kind][3] == 0) {
              selectedTab = 2;
            } else if (goodsStats[board.weapon.kind][3] == 1) {
              selectedTab = 3;
              }
          }
      }

    /**
     * Nothing is done when GameCanvas.verifyString18() returns true.
     */
    public void hideNotify() {
        Object mc = null;
        if (GameCanvas.verifyString18()) {
            return;
        }
        // Music stops only when effectsOn is set and the state is not 16384. A MediaException from
        // stop is printed, and the state change still happens.
        if (super.screenState != 16384) {
            if (effectsOn) {
                try {
                    if (musicPlayer != null) {
                        musicPlayer.stop();
                      }
                } catch (MediaException e) {
                    e.printStackTrace();
              }
          }
          }
        // When the state is already 2048, the saved state is left alone, so hiding twice does not
        // overwrite lastScreenState with 2048.
        if (super.screenState != 2048) {
            super.lastScreenState = super.screenState;
          }
        super.screenState = 2048;
      }
  }
