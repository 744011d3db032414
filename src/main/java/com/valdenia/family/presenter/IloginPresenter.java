package com.valdenia.family.presenter;

public interface IloginPresenter {
}
