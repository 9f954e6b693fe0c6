package com.branevel.haitao.fragment;

/**
 * The system's messages to the user.
 */
public class MySystemNewsFragment extends BaseFragment {
}
