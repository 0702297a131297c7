package ru.melrivio.ads.common

import android.location.Location

import androidx.annotation.Keep

import ru.melrivio.mediation.AdParams

/**
 * Класс запроса рекламы.
 * Используется в конструкторе: [AdRequest.Builder]
 *
 * @param placementId ID рекламного места.
 * @param adParams Таргетинг-параметры.
 */
@Keep
public class AdRequest private constructor(
    internal val placementId: Int,
    internal val adParams: AdParams
) {
    /**
     * Конструктор запроса рекламы.
     *
     * @param placementId ID рекламного места.
     */
    @Keep
    public class Builder(private val placementId: Int) {

        /**
         * Unset targeting fields stay null and reach AdParams as null.
         */
        private var location: Location? = null
        private var gender: Gender? = null
        /**
         * Age is not range-checked: any Int, zero or negative included, is passed on as is.
         */
        private var age: Int? = null

        /**
         * Таргетинг по местоположению.
         *
         * @param location Местоположение пользователя
         */
        public fun setLocation(location: Location): Builder {
            this.location = location

            return this
        }

        /**
         * Таргетинг по полу.
         *
         * @param gender Пол пользователя
         */
        public fun setGender(gender: Gender): Builder {
            this.gender = gender

            return this
        }

        /**
         * Таргетинг по возрасту.
         *
         * @param age Возраст пользователя
         */
        public fun setAge(age: Int): Builder {
            this.age = age

            return this
        }

        /**
         * Создание AdRequest с переданными параметрами.
         */
        public fun build(): AdRequest {
            // Each build call makes a new AdParams from the current fields. Setters called
            // afterwards don't change requests already built, and one Builder can produce several
            // requests.
            return AdRequest(
                placementId = placementId,
                adParams = AdParams(
                    location = location,
                    gender = gender,
                    age = age
                )
            )
        }
    }

    @Keep
    public enum class Gender {
        FEMALE,
        MALE
    }
}
