package de.caldenia.transformation.network.positionalDominance;

import java.util.ArrayList;

/**
 * red black tree implementation 
 *
 * @param <K> : the key type
 * @param <T> : the item type
 */

public class BlackRedTree<K extends Comparable<K>, T> {

	/**
	 * The root is black after every insert. Each parent link points back to the node holding it,
	 * and only the root has a null parent.
	 */
	private TreeNode<K, T> root;
	private int size;

	public BlackRedTree() {
		this.root = null;
		this.size = 0;
	}

	/**
	 * insert a new comparable element with the given key into the tree
	 * @param key
	 *            the key as a comparable object
	 * @param item
	 *            the item
	 */

	public void insert(K key, T item) {
		// Size counts every insert, including repeated keys, which are kept as separate nodes.
		size++;

		if (this.root == null) {
			this.root = new TreeNode<K, T>(key, item, true);
			return;
		}

		// New nodes start red so black heights stay the same; only a red node under a red parent
		// can need repair.
		TreeNode<K, T> z = new TreeNode<K, T>(key, item, false);
		TreeNode<K, T> y = null;
		TreeNode<K, T> x = root;

		while (x != null) {
			y = x;
			// Equal keys descend right, so a duplicate lands after the existing node on its path.
			if (key.compareTo(x.key) < 0) {
				x = x.leftChild;

			} else {
				x = x.rightChild;

			}
		}

		if (key.compareTo(y.key) < 0) {
			y.leftChild = z;
		} else {
			y.rightChild = z;
		}

		z.parent = y;
		this.balance(z);

	}

	/**
	 * Repairs a red node z below a red parent. The root is black, so a red parent always has a
	 * parent of its own.
	 */
	private void balance(TreeNode<K, T> z) {

		if (z == this.root || z.parent.isBlack) {
			this.root.isBlack = true;
			return;

		} else if (!z.parent.isBlack) {

			TreeNode<K, T> y = z.parent;
			TreeNode<K, T> x;

			if (y == y.parent.leftChild) {
				x = y.parent.rightChild;

			} else {
				x = y.parent.leftChild;

			}

			// Black or missing uncle: one or two rotations at the grandparent end the repair.
			if (x == null || x.isBlack) {

				if (y == y.parent.rightChild) {

					// Outer grandchild: a single left rotation lifts y, which turns black while
					// the old grandparent turns red.
					if (z == y.rightChild) {
						y.parent.rightChild = y.leftChild;
						y.leftChild = y.parent;
						y.parent = y.parent.parent;

						y.leftChild.parent = y;

						if (y.leftChild.rightChild != null) {
							y.leftChild.rightChild.parent = y.leftChild;
						}

						if (y.leftChild == this.root) {
							this.root = y;

						} else if (y.parent.rightChild == y.leftChild) {
							y.parent.rightChild = y;
						} else {
							y.parent.leftChild = y;
						}

						y.isBlack = true;
						y.leftChild.isBlack = false;

					} else {
						// Inner grandchild: z is lifted twice into the grandparent's place, and
						// its subtrees are split between y and the old grandparent.
						z.parent = y.parent.parent;
						y.leftChild = z.rightChild;
						y.parent.rightChild = z.leftChild;
						z.leftChild = y.parent;
						y.parent.parent = z;
						z.rightChild = y;
						y.parent = z;

						if (y.leftChild != null) {
							y.leftChild.parent = y;
						}

						if (z.leftChild.rightChild != null) {
							z.leftChild.rightChild.parent = z.leftChild;
						}

						if (z.leftChild == this.root) {
							this.root = z;

						} else if (z.leftChild == z.parent.rightChild) {
							z.parent.rightChild = z;
						} else {
							z.parent.leftChild = z;
						}

						z.isBlack = true;
						z.leftChild.isBlack = false;

					}

				} else {
					// Mirror of the cases above, with y as a left child.
					if (z == y.leftChild) {
						y.parent.leftChild = y.rightChild;
						y.rightChild = y.parent;
						y.parent = y.parent.parent;

						y.rightChild.parent = y;

						if (y.rightChild.leftChild != null) {
							y.rightChild.leftChild.parent = y.rightChild;
						}

						if (y.rightChild == this.root) {
							this.root = y;
						} else if (y.rightChild == y.parent.leftChild) {
							y.parent.leftChild = y;
						} else {
							y.parent.rightChild = y;
						}

						y.isBlack = true;
						y.rightChild.isBlack = false;

					} else {
						z.parent = y.parent.parent;
						y.rightChild = z.leftChild;
						y.parent.leftChild = z.rightChild;
						z.rightChild = y.parent;
						y.parent.parent = z;
						z.leftChild = y;
						y.parent = z;

						if (y.rightChild != null) {
							y.rightChild.parent = y;
						}

						if (z.rightChild.leftChild != null) {
							z.rightChild.leftChild.parent = z.rightChild;
						}

						if (z.rightChild == this.root) {
							this.root = z;

						} else if (z.rightChild == z.parent.leftChild) {
							z.parent.leftChild = z;
						} else {
							z.parent.rightChild = z;
						}

						z.isBlack = true;
						z.rightChild.isBlack = false;

					}

				}

			} else {

				// Red uncle: parent and uncle turn black and the grandparent turns red, moving the
				// conflict two levels up. A grandparent that is the root stays black, and the
				// recursive call then stops at once.
				y.isBlack = true;
				x.isBlack = true;
				if (y.parent != this.root) {

					y.parent.isBlack = false;

				}
				this.balance(y.parent);

			}

		}

	}

	/**
	 * reset the tree to an empty form
	 */
	public void deleteTree() {
		this.root = null;
		this.size = 0;
	}

	/**
	 * delete element corresponding to key from the tree after comparing the keys 
	 * @param key
	 *            : key of element to be deleted
	 * @return the corresponding element or null in case the element is not part
	 *         of the tree
	 */

	public T remove(K key) {

		// With repeated keys, the first match on the search path is removed. Size drops before the
		// unlink.
		TreeNode<K, T> currentNode = this.root;
		while (currentNode != null) {
			if (currentNode.key.compareTo(key) == 0) {
				size--;
				T returnElement = currentNode.element;
				this.remove(currentNode);
				return returnElement;

			} else if (key.compareTo(currentNode.key) < 0) {
				currentNode = currentNode.leftChild;

			} else {
				currentNode = currentNode.rightChild;

			}
		}
		return null;

	}

	/**
	 * Unlinks a node whose payload the caller has already read; the callers keep size.
	 */
	private void remove(TreeNode<K, T> currentNode) {

		if (currentNode.leftChild == null && currentNode.rightChild == null) {
			if (currentNode == this.root) {
				this.root = null;

			} else {

				if (currentNode == currentNode.parent.leftChild) {

					currentNode.parent.leftChild = null;

				} else {

					currentNode.parent.rightChild = null;
				}

				if (currentNode.isBlack) {
					// A removed black leaf leaves its side one black short. Null stands for the
					// emptied slot.
					this.balanceDoubleBlack(null, currentNode.parent);

				}

			}

		} else if (currentNode.leftChild != null
				&& currentNode.rightChild != null) {

			// Two children: the in-order successor, which has no left child, hands over its key
			// and element. Its own node is removed instead, so the structural removal is always a
			// leaf or one-child case.
			TreeNode<K, T> pivotNode = currentNode.rightChild;
			while (pivotNode.leftChild != null) {
				pivotNode = pivotNode.leftChild;

			}

			currentNode.element = pivotNode.element;
			currentNode.key = pivotNode.key;
			this.remove(pivotNode);

		} else {

			TreeNode<K, T> x = currentNode.rightChild;
			if (x == null) {
				x = currentNode.leftChild;

			}

			// If the two colors differ, painting the spliced-in child black restores the lost
			// black.
			if ((currentNode.isBlack && !x.isBlack)
					|| (!currentNode.isBlack && x.isBlack)) {
				x.parent = currentNode.parent;
				if (currentNode == this.root) {
					this.root = x;

				} else {
					if (currentNode == currentNode.parent.leftChild) {
						currentNode.parent.leftChild = x;

					} else {
						currentNode.parent.rightChild = x;
					}

				}
				x.isBlack = true;

			} else {
				x.parent = currentNode.parent;

				if (currentNode == this.root) {
					this.root = x;

				} else {
					if (currentNode == currentNode.parent.leftChild) {
						currentNode.parent.leftChild = x;

					} else {
						currentNode.parent.rightChild = x;
					}

				}
				this.balanceDoubleBlack(x, currentNode.parent);

			}

		}

	}

	/**
	 * get items of all elements in list at their corresponding position in the
	 * tree's inorder traversal
	 * @return list of items in the tree's inorder traversal
	 */
	public ArrayList<T> getInorder() {

		// Capacity is the current size. Items come out in ascending key order.
		ArrayList<T> inorder = new ArrayList<T>(this.size);

		this.getInorder(this.root, inorder);
		return inorder;

	}

	private void getInorder(TreeNode<K, T> currentNode, ArrayList<T> inorder) {

		if (currentNode == null) {
			return;
		} else {
			this.getInorder(currentNode.leftChild, inorder);
			inorder.add(currentNode.element);
			this.getInorder(currentNode.rightChild, inorder);

		}

	}

	/**
	 * get the root element of the tree
	 * @return the element of the root
	 */

	public T getRootElement() {
		if (this.root != null) {
			return this.root.element;

		}
		return null;
	}

	// restores the tree after a black node was removed; x took its place, z is
	// the parent of x
	private void balanceDoubleBlack(TreeNode<K, T> x, TreeNode<K, T> z) {

		// Once the missing black reaches the root, it is absorbed there.
		if (x == this.root) {
			return;

		}

		// y is the sibling of x. When x is null and z's left slot is empty, y becomes the right
		// child.
		TreeNode<K, T> y = z.leftChild;
		if (x == y) {
			y = z.rightChild;
		}

		if (y != null) {
			// Black sibling with a red right child: the new top node takes z's color, and the
			// repair ends here.
			if ((y.rightChild != null && !y.rightChild.isBlack && y.isBlack)) {

				TreeNode<K, T> v = y.rightChild;
				// With the sibling on the left, the red right child is the inner nephew, so v is
				// lifted over both y and z.
				if (z.leftChild == y) {

					v.parent = z.parent;
					z.leftChild = v.rightChild;
					v.rightChild = z;
					z.parent = v;

					y.parent = v;
					y.rightChild = v.leftChild;
					v.leftChild = y;

					if (y.rightChild != null) {
						y.rightChild.parent = y;
					}

					if (z.leftChild != null) {
						z.leftChild.parent = z;
					}

					if (z == this.root) {
						this.root = v;

					} else if (v.parent.rightChild == z) {
						v.parent.rightChild = v;

					} else {
						v.parent.leftChild = v;
					}

					v.isBlack = z.isBlack;
					z.isBlack = true;

				} else {
					y.parent = z.parent;
					z.rightChild = y.leftChild;
					y.leftChild = z;
					if (z.rightChild != null) {
						z.rightChild.parent = z;
					}

					z.parent = y;
					if (z == this.root) {

						this.root = y;

					} else if (y.parent.rightChild == z) {
						y.parent.rightChild = y;

					} else {
						y.parent.leftChild = y;
					}

					y.isBlack = z.isBlack;
					z.isBlack = true;

					y.rightChild.isBlack = true;

				}

			} else if (y.leftChild != null && !y.leftChild.isBlack
					&& y.isBlack) {

				// Black sibling with a red left child: the mirror of the case above.
				TreeNode<K, T> v = y.leftChild;
				if (z.rightChild == y) {

					v.parent = z.parent;
					y.leftChild = v.rightChild;
					z.rightChild = v.leftChild;
					v.leftChild = z;
					v.rightChild = y;

					z.parent = v;
					y.parent = v;
					if (y.leftChild != null) {
						y.leftChild.parent = y;
					}
					if (z.rightChild != null) {
						z.rightChild.parent = z;
					}

					if (z == this.root) {

						this.root = v;

					} else if (v.parent.rightChild == z) {
						v.parent.rightChild = v;

					} else {

						v.parent.leftChild = v;
					}

					v.isBlack = z.isBlack;
					z.isBlack = true;

				} else {

					z.leftChild = y.rightChild;
					y.parent = z.parent;
					y.rightChild = z;

					if (z.leftChild != null) {
						z.leftChild.parent = z;
					}
					z.parent = y;
					if (z == this.root) {
						this.root = y;

					} else if (y.parent.rightChild == z) {
						y.parent.rightChild = y;

					} else {
						y.parent.leftChild = y;
					}

					y.isBlack = z.isBlack;
					z.isBlack = true;
					v.isBlack = true;
				}

			} else if (y != null && !y.isBlack) {

				// Red sibling: y and z swap colors around the rotation, so x gets a black sibling
				// on the next pass.
				if (z.leftChild == y) {
					y.parent = z.parent;
					z.parent = y;
					z.leftChild = y.rightChild;
					y.rightChild = z;
					z.leftChild.parent = z;
					y.isBlack = true;
					z.isBlack = false;

				} else {
					y.parent = z.parent;
					z.parent = y;
					z.rightChild = y.leftChild;
					y.leftChild = z;
					z.rightChild.parent = z;
					y.isBlack = true;
					z.isBlack = false;

				}
				if (z == this.root) {
					this.root = y;
				} else if (y.parent.leftChild == z) {
					y.parent.leftChild = y;
				} else {
					y.parent.rightChild = y;
				}
				this.balanceDoubleBlack(x, z);

			} else {

				// Sibling without a red child: the sibling turns red. A black z carries the
				// missing black upward, while a red z turns black and ends the repair.
				if (z.isBlack) {
					if (y != null) {
						y.isBlack = false;

					}

					this.balanceDoubleBlack(z, z.parent);

				} else {
					z.isBlack = true;
					if (y != null) {
						y.isBlack = false;

					}
				}
			}

		}
	}

	/**
	 * get the element corresponding to the given key
	 * @param key
	 *            key of the element if the tree is ordered as a search tree
	 * @return the element corresponding to the key or null if it is not part of
	 *         the tree
	 */

	public T get(K key) {

		TreeNode<K, T> currentNode = this.root;

		while (currentNode != null) {

			// With repeated keys, the first equal node reached is returned. Null also comes back
			// when the stored element is null.
			if (currentNode.key.compareTo(key) > 0) {
				currentNode = currentNode.leftChild;
			} else if (currentNode.key.compareTo(key) < 0) {
				currentNode = currentNode.rightChild;

			} else {
				return currentNode.element;
			}

		}

		return null;

	}

	/**
	 * @param key
	 *            the key to be searched for
	 * @return the element of the found key if it is existent or of the next
	 *         higher element if the key is not existent
	 */
	public T getNearestPossibleElement(K key) {
		// element with nearest higher key for key

		TreeNode<K, T> currentNode = this.root;
		// Tracks the smallest key seen that is not below the search key. For keys 2, 5 and 9,
		// query 6 gives the element of 9, query 5 gives that of 5, and query 10 gives null.
		TreeNode<K, T> nearestPossibleNode = null;
		while (currentNode != null) {

			if (currentNode.key.compareTo(key) >= 0) {

				nearestPossibleNode = currentNode;
				currentNode = currentNode.leftChild;
			} else {
				currentNode = currentNode.rightChild;
			}
		}

		if (nearestPossibleNode != null) {
			return nearestPossibleNode.element;
		} else {
			return null;
		}

	}

	/**
	 * @param key
	 *            the key to be searched for
	 * @return the element of the found key if it is existent or of the next
	 *         higher element if the key is not existent. The element is removed
	 *         from tree before being returned.
	 */
	public T removeClosestPossibleElement(K key) {
		// get element with nearest higher key for key

		TreeNode<K, T> currentNode = this.root;
		TreeNode<K, T> nearestPossibleNode = null;
		while (currentNode != null) {

			// The same ceiling search as getNearestPossibleElement, written as two inner runs.
			while (currentNode != null
					&& currentNode.key.compareTo(key) >= 0) {

				nearestPossibleNode = currentNode;
				currentNode = currentNode.leftChild;

			}
			while (currentNode != null
					&& currentNode.key.compareTo(key) < 0) {

				currentNode = currentNode.rightChild;
			}
		}

		if (nearestPossibleNode != null) {
			T returnItem = nearestPossibleNode.element;
			this.remove(nearestPossibleNode);
			// Size is lowered only when a node is actually removed.
			size--;
			return returnItem;
		} else {
			return null;
		}

	}

	/**
	 * get the number of present elements in the tree
	 * @return the number of elements
	 */
	public int getSize() {
		return this.size;
	}

	private class TreeNode<M extends Comparable<M>, N> {

		M key;
		N element;

		TreeNode<M, N> leftChild;
		TreeNode<M, N> rightChild;
		TreeNode<M, N> parent;

		boolean isBlack;

		TreeNode(M key, N element, boolean isBlack) {
			this.key = key;
			this.element = element;
			this.isBlack = isBlack;
		}

		@Override
		public String toString() {
			if (this.isBlack) {
				return "key: " + this.key + " - element: " + this.element
						+ " - color: black";
			}
			return "key: " + this.key + " - element: " + this.element
					+ " - color: red";
		}

	}

}
