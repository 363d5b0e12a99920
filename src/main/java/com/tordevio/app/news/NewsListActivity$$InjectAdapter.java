/*
 * Dagger binding that builds NewsListActivity and fills its injected members. attach must run
 * first so the linker resolves the IConfig binding and the superclass members binding.
 * getDependencies then reports both so the graph can check them. Finally get or injectMembers sets
 * mConfig and passes the same object to the superclass injector.
 */
package com.tordevio.app.news;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for {@link com.tordevio.app.news.NewsListActivity}.
 */
public final class NewsListActivity$$InjectAdapter extends Binding<NewsListActivity>
    implements Provider<NewsListActivity>, MembersInjector<NewsListActivity>
{
 	private Binding<IConfig> mConfig;
   private Binding<InjectingActionBarDrawerActivity> supertype;

   public NewsListActivity$$InjectAdapter()
   {
      super("com.tordevio.app.news.NewsListActivity",
            "members/com.tordevio.app.news.NewsListActivity", false,
            NewsListActivity.class);
   }

   @Override
   public void attach(Linker linker)
   {
   	// Resolved by its key string, which must match the key under which the graph registers
   	// IConfig.
   	mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewsListActivity.class,
            getClass().getClassLoader());
      supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding(
            "members/com.tordevio.app.InjectingActionBarDrawerActivity",
            NewsListActivity.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
   {
   	// Both are members-only dependencies, because construction uses the no-argument constructor.
   	injectMembersBindings.add(mConfig);
      injectMembersBindings.add(supertype);
   }

   @Override
   public NewsListActivity get()
   {
      NewsListActivity result = new NewsListActivity();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(NewsListActivity object)
   {
   	object.mConfig = mConfig.get();
      // Delegates so that fields declared on InjectingActionBarDrawerActivity are injected as
      // well.
      supertype.injectMembers(object);
   }
}
